/*
 * Lists a profile's discs and lets the user add, edit or delete one, with the editing done in
 * FragmentEditDisc. That fragment reports back through the DiscSelectionListener methods. Each
 * callback records a ChangeEntry in ChangeLog under the profile id, saves the profile to the
 * active database and rebuilds the list. onStart loads the profile from a cache file or by UPC
 * taken from the arguments.
 */
package com.fennevio.dvdprofiler.Interface.ProfileView;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Model.sync.ChangeEntry;
import com.fennevio.dvdprofiler.Model.sync.ChangeLog;
import com.fennevio.dvdprofiler.Model.DVD.DVDProfile;
import com.fennevio.dvdprofiler.Model.DVD.DVDStorage;
import com.fennevio.dvdprofiler.Model.constants.ChangeType;
import com.fennevio.dvdprofiler.Model.constants.CollectionType;
import com.fennevio.dvdprofiler.util.AppContext;

public class FragmentDiscsList extends SherlockListFragment implements DiscSelectionListener
	{
	
	boolean fromCache = false;
	
	private DVDProfile dvd = new DVDProfile();
	
	private String upc = null;
	
	/**
	 * Rebuilds the rows from dvd.discs, needed after a callback has added, changed or removed a
	 * disc.
	 */
	private void reloadDiscs()
		{
		DiscListAdapter adapter = (DiscListAdapter)getListAdapter();
		adapter.clear();
		
		for (DVDStorage curDisc : this.dvd.discs)
				adapter.add(curDisc);
		
		adapter.notifyDataSetChanged();
		}	
	
	/**
	 * The flag lands in FragmentEditDisc.readOnly, which hides Delete when true, so a new disc
	 * from the menu shows no Delete and a tapped existing disc does.
	 */
	private void editDisc(DVDStorage disc, boolean allowDelete)
		{
		FragmentEditDisc fragment = new FragmentEditDisc();
		fragment.disc = disc;
		// The editor works on this same DVDStorage object, so its edits reach dvd.discs in place
		// before the callback runs.
		fragment.listener = this;
		fragment.readOnly = allowDelete;
		AppContext.replaceFragment(this, fragment);
		}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
		ListView list = (ListView)inflater.inflate(R.layout.view_list_standard,container,false);
		return list;
		}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
		{
		DiscListAdapter adapter = (DiscListAdapter)this.getListAdapter();
		editDisc((DVDStorage)adapter.getItem(position),false);
		}
	
	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater inflater)
		{
		menu.clear();
		// The add item appears only when the collection type is not CollectionTypeNone; its id 1
		// is the one onOptionsItemSelected handles, and 2 is the always-show action flag.
		if (!dvd.collectionType.equals(CollectionType.CollectionTypeNone))
			menu.add(0, 1, 0, "").setIcon(R.drawable.menu_add).setShowAsAction(2);			
				
		super.onCreateOptionsMenu(menu, inflater);
		}	
	
	@Override
	public void onDiscSelected(DVDStorage disc)
		{
		ChangeEntry curChange = new ChangeEntry();
		curChange.type = ChangeType.ChangeTypeEditDiscInfo;
		// An index of -1 marks a disc new to the profile, which is appended and re-indexed; with
		// two discs already present, the new one gets index 2.
		curChange.discIndex = (short)dvd.discs.indexOf(disc);
		if (curChange.discIndex < 0)
			{
			dvd.discs.add(disc);
			curChange.discIndex = (short)dvd.discs.indexOf(disc);
			}
		
		curChange.customValue1 = disc.roomName;
		curChange.customValue2 = disc.shelfName;
		curChange.customValue3 = disc.shelf;
		curChange.customValue4 = disc.slot;
			
		// The change is recorded before saving, with the disc's four location fields copied into
		// the custom values.
		ChangeLog.recordChange(curChange, dvd.profileId);
		
		AppContext.getActiveDatabase().saveDvd(dvd, true, dvd);		
		
		reloadDiscs();
		}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
		{
		switch (item.getItemId())
			{
			case 1:
				DVDStorage newDisc = new DVDStorage();
				editDisc(newDisc,true);

				return true;
			}
		
		// Unrecognised items are also reported as handled.
		return true;
		}


	@Override
	public void onDiscRemoved(DVDStorage disc)
		{
		ChangeEntry curChange = new ChangeEntry();
		curChange.type = ChangeType.ChangeTypeDeleteDisc;
		// The index is taken before removal, since indexOf would return -1 afterwards.
		curChange.discIndex = (short)dvd.discs.indexOf(disc);
		
		ChangeLog.recordChange(curChange, dvd.profileId);
		
		dvd.discs.remove(disc);
		AppContext.getActiveDatabase().saveDvd(dvd, true, dvd);
		
		reloadDiscs();
		}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
		{
		super.onActivityCreated(savedInstanceState);

		ListAdapter adapter = new DiscListAdapter(this,getActivity());
		this.setListAdapter(adapter);
		}
	
	@Override
	public void onStart()
		{		
		super.onStart();
		Bundle extras = getArguments();
		
		if (extras != null)
			{			
			String cacheFileName = extras.getString("cacheFileName");
			if (!TextUtils.isEmpty(cacheFileName))
				{
				this.dvd = new DVDProfile();
				dvd.loadProfile(cacheFileName, false);
				fromCache = true;
				}
			else if (extras.containsKey("UPC"))
				{
				this.upc = extras.getString("UPC");
				dvd = AppContext.getActiveDatabase().loadDvdRecord(this.upc,false);
				}
			
			// The rows are filled only when arguments exist, but the options menu is enabled in
			// either case.
			DiscListAdapter adapter = (DiscListAdapter)getListAdapter();
			adapter.clear();
			for (DVDStorage curDisc : dvd.discs)
				adapter.add(curDisc);
			}
		
		setHasOptionsMenu(true);
		
		}
	}
