/*
 * Base fragment that adds event routing, a Done action, saving of the scroll position and typed
 * view lookups. Subclasses register under an id through the hosting RootFragmentActivity or
 * RootSlidingFragmentActivity. postEvent sends an event through that activity to every fragment
 * registered under the event's id, which receives it in onEvent. The vertical scroll of an
 * optional ScrollView with id svTopLevel is captured in onPause, kept in the bundle under
 * "RF_scrollY", and restored after onActivityCreated. Most lifecycle overrides only log the
 * fragment's short class name.
 */
package com.fennevio.dvdprofiler.VisualComponents;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.util.AppContext;

public class RootFragment extends SherlockFragment {

    /**
     * getView() is only non-null between onCreateView and onDestroyView, so every getView-based
     * finder needs the view to exist.
     */
    public View findView(int id) {
        return getView().findViewById(id);
    }
    /**
     * The id becomes the event id this fragment receives in postEvent dispatches. With any other
     * host activity type this does nothing.
     */
    protected void registerFragment(int id) {
        FragmentActivity parent = getActivity();
        if (parent instanceof RootFragmentActivity)
            ((RootFragmentActivity) getActivity()).registerFragment(id, this);
        else if (parent instanceof RootSlidingFragmentActivity)
            ((RootSlidingFragmentActivity) getActivity()).registerFragment(id, this);
    }

    /**
     * Class.toString returns "class " plus the qualified name, so "class com.a.MyFragment" splits
     * on dots to "MyFragment".
     */
    private String getShortClassName() {
        String className = this.getClass().toString();
        String[] pieces = className.split("\\.");
        if (pieces.length != 0)
            return pieces[pieces.length-1];
        else
            return className;
    }

    public View findChildView(View parent, int id) {
        return parent.findViewById(id);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // While enabled, the menu is cleared so Done is its only item.
        if (doneActionEnabled) {
            menu.clear();
            // 6: show as action always, with text
            menu.add(0, DONE_ACTION, 0, R.string.done).
                    setIcon(R.drawable.ic_action_done).
                    setShowAsAction(6);
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Done hides the soft keyboard, then pops the fragment back stack. Other item ids
            // return false and are left for other handlers.
            case DONE_ACTION:
                AppContext.hideKeyboard(getActivity());
                getFragmentManager().popBackStack();
                handled = true;
                break;
        }
        return handled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppContext.logMessage("RootFragment.onCreateView for " + getShortClassName());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        AppContext.logMessage("RootFragment.onAttach for " + getShortClassName());
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppContext.logMessage("RootFragment.onCreate for " + getShortClassName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        // Unregistering happens before super.onDetach, while getActivity still returns the host.
        FragmentActivity parent = getActivity();
        if (parent instanceof RootFragmentActivity)
            ((RootFragmentActivity) getActivity()).unregisterFragment(this);
        else if (parent instanceof RootSlidingFragmentActivity)
            ((RootSlidingFragmentActivity) getActivity()).unregisterFragment(this);
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        AppContext.logMessage("RootFragment.onActivityCreated for " + getShortClassName());
        super.onActivityCreated(savedInstanceState);
        // A saved bundle overrides the value kept in the field, so state is restored after a
        // re-creation.
        if (savedInstanceState != null)
            scrollPosition = savedInstanceState.getInt("RF_scrollY");
        ScrollView topLevel = (ScrollView) getView().findViewById(R.id.svTopLevel);
        // A value of -1 means no position was ever captured.
        if ((scrollPosition > -1) && (topLevel != null)) {
            // Posting defers the scroll until after the pending layout, when the ScrollView has
            // content to scroll.
            topLevel.post(new ScrollRunnable(this, topLevel));
        }
    }

    @Override
    public void onStart() {
        AppContext.logMessage("RootFragment.onStart for " + getShortClassName());
        super.onStart();
        // Subclasses must set doneActionEnabled before onStart for the Done item to appear.
        if (doneActionEnabled)
            this.setHasOptionsMenu(true);
    }

    @Override
    public void onStop() {
        AppContext.logMessage("RootFragment.onStop for " + getShortClassName());
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        AppContext.logMessage("RootFragment.onDestroyView for " + getShortClassName());
        super.onDestroyView();
    }

    public Button findButton(int id) {
        return ((Button) getView().findViewById(id));
    }

    protected Button findButtonIn(View parent, int id) {
        return ((Button) parent.findViewById(id));
    }

    public ToggleButton findToggleButton(int id) {
        return ((ToggleButton) getView().findViewById(id));
    }

    protected ToggleButton findToggleButtonIn(View parent, int id) {
        return ((ToggleButton) parent.findViewById(id));
    }

    public ImageView findImageViewIn(View parent, int id) {
        return ((ImageView) parent.findViewById(id));
    }

    protected ImageView findImageView(int id) {
        return ((ImageView) getView().findViewById(id));
    }

    protected ImageButton findImageButtonById(int id) {
        return ((ImageButton) getView().findViewById(id));
    }

    public ImageButton findImageButton(View parent, int id) {
        return ((ImageButton) parent.findViewById(id));
    }

    /**
     * The methods from here to findEditTextIn are alternate names that delegate to the finders
     * above.
     */
    protected ImageButton findImageButton(int id) {
        return findImageButtonById(id);
    }

    protected Button findButton(View parent, int id) {
        return findButtonIn(parent, id);
    }

    protected ToggleButton findToggleButton(View parent, int id) {
        return findToggleButtonIn(parent, id);
    }

    public View findView(View parent, int id) {
        return findChildView(parent, id);
    }

    protected EditText findEditTextIn(View parent, int id) {
        return findEditText(parent, id);
    }

    public void onResume() {
        AppContext.logMessage("RootFragment.onResume for " + getShortClassName());
        super.onResume();
    }

    /**
     * Hook for subclasses, called by the host activity's dispatchEvent. The default ignores the
     * event.
     */
    public void onEvent(int eventId, String eventMessage) {

    }

    /**
     * Every fragment registered under eventId receives the event, including this one if it
     * registered under that id.
     */
    public void postEvent(int eventId, String eventMessage) {
        FragmentActivity parent = getActivity();
        AppContext.logMessage(parent.getClass().toString());
        if (parent instanceof RootFragmentActivity)
            ((RootFragmentActivity) getActivity()).dispatchEvent(eventId, eventMessage);
        else if (parent instanceof RootSlidingFragmentActivity)
            ((RootSlidingFragmentActivity) getActivity()).dispatchEvent(eventId, eventMessage);
    }

    /**
     * Menu item id of the Done action, matched in onOptionsItemSelected.
     */
    protected static final int DONE_ACTION = 2001;
    protected boolean doneActionEnabled = false;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // This saves the value last captured in onPause, under the key that onActivityCreated
        // reads.
        outState.putInt("RF_scrollY", scrollPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        AppContext.logMessage("RootFragment.onPause for " + getShortClassName());
        ScrollView topLevel = (ScrollView) getView().findViewById(R.id.svTopLevel);
        // Layouts without svTopLevel leave scrollPosition unchanged.
        if (topLevel != null)
            scrollPosition = topLevel.getScrollY();
        super.onPause();
    }

    protected TextView findTextView(int id) {
        return ((TextView) getView().findViewById(id));
    }

    public TextView findTextViewIn(View parent, int id) {
        return ((TextView) parent.findViewById(id));
    }

    public ProgressBar findProgressBar(int id) {
        return ((ProgressBar) getView().findViewById(id));
    }

    public void onDestroy() {
        AppContext.logMessage("RootFragment.onDestroy for " + getShortClassName());
        super.onDestroy();
    }

    protected EditText findEditText(View parent, int id) {
        return ((EditText) parent.findViewById(id));
    }

    protected EditText findEditText(int id) {
        return ((EditText) getView().findViewById(id));
    }

    /**
     * Vertical scroll offset in pixels, or -1 for none. ScrollRunnable reads it directly, so it is
     * package-visible.
     */
    int scrollPosition = -1;

}
