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
import com.fennevio.dvdprofiler.Model.Changes.ChangeEntry;
import com.fennevio.dvdprofiler.Model.Changes.ChangeLog;
import com.fennevio.dvdprofiler.Model.DVD.DVDProfile;
import com.fennevio.dvdprofiler.Model.DVD.DVDStorage;
import com.fennevio.dvdprofiler.Model.Enums.ChangeType;
import com.fennevio.dvdprofiler.Model.Enums.CollectionType;
import com.fennevio.dvdprofiler.core.CollectionDatabase;

/**
 * Lists the discs of one profile and edits them; edits are logged to the change log and the
 * profile is saved.
 */
public class FragmentDiscsList extends SherlockListFragment implements DiscSelectionListener
	{
	
	/**
	 * Set when the profile was loaded from a cache file instead of the collection database.
	 */
	boolean fromCache = false;
	
	private DVDProfile dvd = new DVDProfile();
	
	private String upc = null;
	
	/**
	 * Rebuilds the rows from dvd.discs after an add, edit or removal so the list matches the
	 * model.
	 */
	private void reloadDiscs()
		{
		DiscListAdapter adapter = (DiscListAdapter)b();
		adapter.clear();
		
		for (DVDStorage curDisc : this.dvd.discs)
				adapter.add(curDisc);
		
		adapter.notifyDataSetChanged();
		}	
	
	private void editDisc(DVDStorage disc, boolean allowDelete)
		{
		FragmentEditDisc fragment = new FragmentEditDisc();
		fragment.disc = disc;
		fragment.listener = this;
		// The flag set here is the one that hides the delete button, so new discs (allowDelete
		// true) cannot be deleted.
		fragment.readOnly = allowDelete;
		CollectionDatabase.pushFragment(this, fragment);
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
		DiscListAdapter adapter = (DiscListAdapter)this.b();
		editDisc((DVDStorage)adapter.getItem(position),false);
		}
	
	@Override
	public void a(com.actionbarsherlock.a.f menu, com.actionbarsherlock.a.g inflater)
		{
		menu.b();
		// Profiles with no collection type get no add-disc action.
		if (!dvd.collectionType.equals(CollectionType.CollectionTypeNone))
			menu.a(0, 1, 0, "").a(R.drawable.menu_add).b(2);			
				
		super.a(menu, inflater);
		}	
	
	@Override
	public void onDiscSelected(DVDStorage disc)
		{
		ChangeEntry curChange = new ChangeEntry();
		curChange.type = ChangeType.ChangeTypeEditDiscInfo;
		// A disc not yet in the profile gives index -1; it is then appended and its new index
		// logged, so adds and edits share one change type.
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
			
		ChangeLog.recordChange(curChange, dvd.profileId);
		
		CollectionDatabase.getDatabase().saveProfile(dvd.profileId);		
		
		reloadDiscs();
		}
	
	@Override
	public boolean a(com.actionbarsherlock.a.h item)
		{
		switch (item.c())
			{
			case 1:
				DVDStorage newDisc = new DVDStorage();
				editDisc(newDisc,true);

				return true;
			}
		
		return true;
		}


	@Override
	public void onDiscRemoved(DVDStorage disc)
		{
		ChangeEntry curChange = new ChangeEntry();
		curChange.type = ChangeType.ChangeTypeDeleteDisc;
		// The index is taken before removal; after remove it would be -1.
		curChange.discIndex = (short)dvd.discs.indexOf(disc);
		
		ChangeLog.recordChange(curChange, dvd.profileId);
		
		dvd.discs.remove(disc);
		CollectionDatabase.getDatabase().saveProfile(dvd.profileId);
		
		reloadDiscs();
		}
	
	@Override
	public void d(Bundle savedInstanceState)
		{
		super.d(savedInstanceState);

		ListAdapter adapter = new DiscListAdapter(this,l());
		this.setListAdapter(adapter);
		}
	
	@Override
	public void e()
		{		
		super.e();
		Bundle extras = i();
		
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
				dvd = CollectionDatabase.getDatabase().getProfile(this.upc,false);
				}
			
			DiscListAdapter adapter = (DiscListAdapter)b();
			for (DVDStorage curDisc : dvd.discs)
				adapter.add(curDisc);
			}
		
		// Turns on this fragment's action bar menu.
		c(true);
		
		}
	}
