/*
 * Shows a profile's notes either as HTML in a WebView or as editable text in an EditText, and
 * switches between the two through the action-bar menu. onStart reads the starting mode, the
 * notes, the upc and the title from the arguments. A NotesTextWatcher built with this fragment is
 * attached to the EditText. Pressing Done records a set-notes change in the ChangeLog, clears the
 * local personal hash for the upc and posts the notes. It then either pops back to the previous
 * screen or returns to viewing.
 */
package com.fennevio.dvdprofiler.Interface.ProfileView;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Model.sync.ChangeEntry;
import com.fennevio.dvdprofiler.Model.sync.ChangeLog;
import com.fennevio.dvdprofiler.Model.constants.ChangeType;
import com.fennevio.dvdprofiler.util.AppContext;
import com.fennevio.dvdprofiler.VisualComponents.RootFragment;

public class FragmentNotesEdit extends RootFragment
{
	/**
	 * True while the EditText is shown. It drives both updateDisplay and the choice of menu item
	 * in onCreateOptionsMenu.
	 */
	private boolean editMode = false;
	/**
	 * Holds the starting mode from the arguments; when true, Done leaves the screen instead of
	 * switching back to viewing.
	 */
	private boolean wasEditMode = false;
	String notes = "";
	/**
	 * Stays null until onStart first reads the arguments; a non-null value marks the fields as
	 * already set up.
	 */
	private String upc = null;
	private WebView findWebView(int id)
	{
		return (WebView)getView().findViewById(id);
	}

	private void updateDisplay()
	{
		if (editMode)
		{
			// The EditText is refilled from notes on each switch into edit mode, so it starts with
			// the current text.
			findEditText(R.id.etNotes).setText(notes);
			findWebView(R.id.wvNotes).setVisibility(View.GONE);
			findEditText(R.id.etNotes).setVisibility(View.VISIBLE);
			AppContext.focusAndShowKeyboard(getActivity(), findEditText(R.id.etNotes));
		}
		else
		{
			String html;
			html = String.format("<html><head><style>body{font-family:Helvetica;font-size:large;}</style></head><body>%s</body></html>", notes);
			// The base URL is null and the data loads as UTF-8 HTML; the final empty string is the
			// history URL.
			findWebView(R.id.wvNotes).loadDataWithBaseURL(null, html, "text/html", "utf-8", "");
			findWebView(R.id.wvNotes).setVisibility(View.VISIBLE);
			findEditText(R.id.etNotes).setVisibility(View.GONE);
		}
	}
	
	private void saveNotes()
	{
		//Save the notes
		ChangeEntry entry = new ChangeEntry();
		entry.type = ChangeType.ChangeTypeSetNotes;
		entry.text = notes;
		// The change is keyed by upc, so onStart must already have set upc before Done is pressed.
		ChangeLog.recordChange(entry, upc);

		AppContext.getActiveDatabase().clearLocalPersonalHash(upc);
		postEvent(5, notes);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rv;
		EditText et;

		rv  = inflater.inflate(R.layout.view_notes_edit, container, false);

		//*** Initialize and wire up all of the widgets
		et = (EditText)rv.findViewById(R.id.etNotes);
		et.addTextChangedListener(new NotesTextWatcher(this));

		//Return the view
		return rv;
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        MenuItem item;

		// The menu is cleared and rebuilt on each call, so calling supportInvalidateOptionsMenu
		// after a mode switch replaces Edit (id 1) with Done (id 2) or the reverse.
		menu.clear();
        if (editMode)
        {
        	item =  menu.add(Menu.NONE, 2, 0, R.string.done);
        	item.setIcon(R.drawable.ic_action_done);
        	item.setShowAsAction(6);
        }
        else
        {
        	item =  menu.add(Menu.NONE, 1, 0, "");
        	item.setIcon(R.drawable.menu_content_edit);
        	item.setShowAsAction(2);
        }

    	super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	boolean rv = true;

    	switch (item.getItemId())
    	{
    		case 1:  //Edit Notes
    			editMode = true;
    			updateDisplay();
    			// Rebuilds the menu so that Done replaces Edit.
    			getSherlockActivity().supportInvalidateOptionsMenu();
    			break;

    		case 2:  //Done
    			saveNotes();
    			AppContext.hideKeyboard(getActivity());
    			// A screen opened directly into editing goes back to the previous screen after
    			// saving; a screen opened for viewing returns to the rendered notes.
    			if (wasEditMode)
    				getFragmentManager().popBackStack();
    			else
    			{
	    			editMode = false;
	    			updateDisplay();
	    			getSherlockActivity().supportInvalidateOptionsMenu();
    			}
    			break;

    		default:
    			// Unknown ids return false so that other handlers can process them.
    			rv = false;
    	}
    	return rv;
    }

    //================================================================================
    //*** Lifecycle events and major UI events
    //================================================================================
	@Override
	public void onStart()
	{
		//Initialize and display the data fields
		Bundle bundle = getArguments();
		// Arguments supply the initial mode, the notes text, the upc used for saving, and the
		// title; a restart keeps the mode and the notes as they are now.
		if (upc == null)
		{
		// Example: on leaving the screen and coming back, upc is already set, so an edit in
		// progress is not overwritten by the notes from the arguments.
		editMode = bundle.getBoolean("editMode");
		wasEditMode = editMode;
		notes = bundle.getString("notes");
		upc = bundle.getString("upc");
		}
		getActivity().setTitle(bundle.getString("title"));

		// updateDisplay needs the view created in onCreateView, which exists by the time onStart
		// runs.
		updateDisplay();
		setHasOptionsMenu(true);
		super.onStart();
	}
	
}
