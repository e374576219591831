/*
 * Base list fragment whose lifecycle overrides only call the superclass, plus helpers that look up
 * child views of a given parent and cast them to Button, TextView, ImageView or ImageButton.
 * Unlike RootFragment, it takes no part in event routing or saving the scroll position.
 */
package com.fennevio.dvdprofiler.VisualComponents;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;

public class RootListFragment extends SherlockListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The parent is passed in rather than taken from getView(), so these helpers also work on list
     * row views.
     */
    public ImageButton findImageButton(View parent, int id) {
        return ((ImageButton) parent.findViewById(id));
    }


    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * The cast assumes the id names a view of that type. A missing id gives null.
     */
    public TextView findTextView(View parent, int id) {
        return ((TextView) parent.findViewById(id));
    }

    public ImageView findImageView(View parent, int id) {
        return ((ImageView) parent.findViewById(id));
    }

    public Button findButton(View parent, int id) {
        return ((Button) parent.findViewById(id));
    }


}
