/*
 * Lists a profile's tags. The user can add tags through a FragmentSelectValues picker and remove
 * them after a confirmation dialog. The tags live in dvdTags, which onStart loads by upc and
 * refreshAdapter copies into the TagListAdapter. TagRemoveListener saves removals at once. Picker
 * selections arrive in onSelectionChanged and set tagsChanged, and onResume saves them. Saving
 * applies the tags to the active database, clears the profile's personal hash, flags the profile
 * for reload and records a set-tags change.
 */
package com.fennevio.dvdprofiler.Interface.ProfileView;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.fennevio.dvdprofiler.FragmentSelectValues;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.ValueSelectionListener;
import com.fennevio.dvdprofiler.Model.sync.ChangeEntry;
import com.fennevio.dvdprofiler.Model.sync.ChangeLog;
import com.fennevio.dvdprofiler.Model.DVD.DVDProfile;
import com.fennevio.dvdprofiler.Model.constants.ChangeType;
import com.fennevio.dvdprofiler.util.AppContext;
import com.fennevio.dvdprofiler.VisualComponents.RootListFragment;

import java.util.ArrayList;

public class FragmentTagsList extends RootListFragment implements ValueSelectionListener
{
	private String upc = null;
	/**
	 * Set by the picker callback and cleared in onResume once the changes are saved, so each batch
	 * of picker edits is saved one time.
	 */
	private boolean tagsChanged = false;
	/**
	 * Starts as an empty profile, so the list has a value before onStart loads the real record.
	 */
	DVDProfile dvdTags = new DVDProfile();

	//================================================================================
	//*** Procedures
	//================================================================================
	final void refreshAdapter()
	{
		// Empties the adapter, then adds each tag in list order; an empty tag list leaves the
		// adapter empty.
		TagListAdapter adapter = (TagListAdapter)getListAdapter();
		adapter.clear();
		for (String val : (ArrayList<String>)dvdTags.tags)
			adapter.add(val);
	}

	private void openTagPicker()
	{
		Bundle b;
		FragmentSelectValues dlg;

		dlg = new FragmentSelectValues();
		b = new Bundle();
		// The current tags are passed as joined ids so the picker can preselect them, and this
		// fragment registers itself to receive the selection.
		b.putString("selectedIDs", AppContext.getActiveDatabase().joinGenreIds(dvdTags));
		b.putString("valType", "tag");
		dlg.selectionListener = this;
		dlg.setArguments(b);

		AppContext.replaceFragment(this, dlg);
	}

	final void saveTagChanges()
	{
		//Save the changes to the local changelog and to the local database
		AppContext.getActiveDatabase().applyTags(dvdTags);
		AppContext.getActiveDatabase().clearLocalPersonalHash(dvdTags.profileId);
		// The profile view behind this screen reads the profile again when it shows.
		AppContext.getInstance2().profileReloadPending = true;
		ChangeEntry entry = new ChangeEntry();
		entry.type = ChangeType.ChangeTypeSetTags;
		// The change entry stores the same joined form that is passed to the picker.
		entry.text = AppContext.getActiveDatabase().joinGenreIds(dvdTags);
		ChangeLog.recordChange(entry, dvdTags.profileId);
	}

	void confirmRemoveTag(String val)
	{
		// Cancel has a null listener, so it only closes the dialog. Yes hands the tag to
		// TagRemoveListener, which removes the tag and saves the change.
		AlertDialog.Builder alertbox;

		alertbox = new AlertDialog.Builder(getActivity());
		{
			alertbox.setIcon(android.R.drawable.ic_dialog_alert);
			alertbox.setTitle(R.string.remove_tag);
			alertbox.setMessage(R.string.remove_tag_from_this_profile_);
			alertbox.setPositiveButton(R.string.yes, new TagRemoveListener(this, val));
			alertbox.setNegativeButton(R.string.cancel, null);
			alertbox.show();
		}
	}

	//================================================================================
	//*** UI events
	//================================================================================
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return (ListView)inflater.inflate(R.layout.view_list_standard, container, false);
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        MenuItem item;

		// Add tag (id 2) and Done (id 1) are rebuilt on each call; onOptionsItemSelected matches
		// these ids.
		menu.clear();

		//*** Add menu items for the View menu options
		//Add tag
		item = menu.add(Menu.NONE, 2, 0, "");
		item.setIcon(R.drawable.menu_add);
		item.setShowAsAction(2);

		//Done
		item = menu.add(Menu.NONE, 1, 0, R.string.done);
		item.setIcon(R.drawable.ic_action_done);
		item.setShowAsAction(6);

    	super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
	public void onSelectionChanged(String valId)
    {
    	// The selected ids are parsed into dvdTags; saving waits until onResume.
    	AppContext.getActiveDatabase().parseBoxSetChildren(valId, dvdTags);
    	tagsChanged = true;
    	refreshAdapter();
	}

    //================================================================================
    //*** Lifecycle events and major UI events
    //================================================================================
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	switch (item.getItemId())
    	{
    		case 1:  //Done
    			// Done only pops the screen. Changes were already saved when a tag was removed or
    			// in onResume.
    			getFragmentManager().popBackStack();
    			break;

    		case 2:  //Add tag
    			openTagPicker();
    			break;

    	}
    	// Returns true for every id, including unknown ones.
    	return true;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
	    super.onActivityCreated(savedInstanceState);
		// The adapter is set here so that refreshAdapter, which casts getListAdapter, finds it
		// when onStart calls it.
		setListAdapter(new TagListAdapter(this, getActivity()));
	}

	@Override
	public void onStart()
	{
		super.onStart();

		//Initialize and display the data fields
		Bundle bundle = getArguments();
		// Each start with a upc argument reloads the record from the active database and refills
		// the list. Without one, the list keeps what it held.
		if (bundle != null && bundle.containsKey("upc"))
		{
			upc = bundle.getString("upc");
			dvdTags = AppContext.getActiveDatabase().loadDvdRecord(upc, false);
			refreshAdapter();
		}

		setHasOptionsMenu(true);
		getActivity().setTitle(R.string.set_tags);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		((TagListAdapter)getListAdapter()).notifyDataSetChanged();
		// This is reached after returning from the picker, whose selection set tagsChanged.
		if (tagsChanged)
		{
			tagsChanged = false;
			saveTagChanges();
		}
	}

}
