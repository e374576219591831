/*
 * Shows the stored retailers as a filterable list and lets the user edit them. The list is loaded
 * once, sorted by name and cached. filterList rebuilds the adapter from that cache using the type
 * flags and the search text, and the filter buttons call it after changing the flags. A menu
 * switches between select mode, where a tap hands the retailer to retailerCallback, and edit mode,
 * where a tap opens FragmentEditRetailer with this fragment as its store. Saving or deleting
 * writes the retailers file and drops the cache, so the next filterList reloads it.
 */
package com.fennevio.dvdprofiler.Interface.Personalize;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.fennevio.dvdprofiler.Model.Collection.CollectionItem;
import com.fennevio.dvdprofiler.Model.Collection.CollectionItemList;
import com.fennevio.dvdprofiler.Model.constants.GChangeType;
import com.fennevio.dvdprofiler.Model.sync.CollectionChange;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.VisualComponents.RootFragment;
import com.fennevio.dvdprofiler.util.AppContext;

import java.util.ArrayList;

public class FragmentRetailerList extends RootFragment implements RetailerChangeListener {
	/**
	 * Optional; while null, a tap in select mode only refilters the list.
	 */
	public RetailerSelectListener retailerCallback;
	private ListView listView;
	/**
	 * Lazy cache of the loaded, name-sorted list; null forces a reload.
	 */
	private CollectionItemList retailerCollection;
	boolean includeOnline;
	boolean includeLocal;
	boolean editMode;

	
	/**
	 * Starts with both filters on and edit mode off, so every retailer shows.
	 */
	public FragmentRetailerList() {
		retailerCallback = null;
		listView = null;
		retailerCollection = null;
		includeOnline = true;
		includeLocal = true;
		editMode = false;
	}
	
	// Lets RetailerItemClickListener reach the private click handler
	static void performRetailerClick(FragmentRetailerList fragment, int index) {
		fragment.onRetailerClicked(index);
	}
	
	/**
	 * allowEditName becomes the editor's isNew flag: true for the Add item, false for taps in edit
	 * mode.
	 */
	private void editRetailer(CollectionItem item, boolean allowEditName) {
		FragmentEditRetailer f = new FragmentEditRetailer();
		f.retailer = item;
		f.isNew = allowEditName;
		f.retailerStore = this;
		AppContext.replaceFragment(this, f);
	}
	
	/**
	 * Reloads only when the cache is null, which is the case on first use and after each save or
	 * delete.
	 */
	private CollectionItemList getRetailers() {
		if (retailerCollection == null) {
			retailerCollection = AppContext.getActiveDatabase().loadCollectionData();
			retailerCollection.sortByName();
		}
		return retailerCollection;
	}
	
	/**
	 * Rebuilds the adapter from the cached list. In edit mode the online/local filter and the
	 * search text are ignored.
	 */
	final void filterList() {
		// Needs the fragment's view and the adapter set in onStart; before onStart listView is
		// still null.
		EditText editSearch = (EditText) getView().findViewById(R.id.editSearch);
		RetailerListAdapter adapter = (RetailerListAdapter) listView.getAdapter();
		adapter.clear();
		CollectionItemList collection = getRetailers();
		for (CollectionItem item: (ArrayList<CollectionItem>) collection.entries) {
			boolean online = item.isOwned();
			// An owned item counts as online here. Edit mode hides both filter panels, so it shows
			// every entry whatever the type buttons and the search text say.
			if (editMode || ((online && includeOnline) || (!online && includeLocal))) {
				String name = item.name.toLowerCase();
				String filter = editMode ? "" : editSearch.getText().toString().toLowerCase();
				// Example: the search "best" keeps "Best Buy" (prefix) and "The Best Shop" (word
				// after a space) but not "Abest". An empty search keeps every item.
				if (name.startsWith(filter))
					adapter.add(item);
				else if (name.contains(" " + filter))
					adapter.add(item);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * index is an adapter position, so it names an item of the filtered list.
	 */
	private void onRetailerClicked(int index) {
		RetailerListAdapter adapter = (RetailerListAdapter) listView.getAdapter();
		if (editMode) {
			editRetailer((CollectionItem) adapter.getItem(index), false);
		}
		else {
			if (retailerCallback != null)
				retailerCallback.onRetailerSelected((CollectionItem) adapter.getItem(index));
			this.filterList();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_list_retailer, container, false);
		Button btnLocal = (Button) view.findViewById(R.id.btnLocal);
		Button btnOnline = (Button) view.findViewById(R.id.btnOnline);
		Button btnBoth = (Button) view.findViewById(R.id.btnBoth);
		
		btnLocal.setOnClickListener(new LocalFilterClickListener(this, btnLocal, btnOnline, btnBoth));
		
		btnOnline.setOnClickListener(new OnlineFilterClickListener(this, btnLocal, btnOnline, btnBoth));
		
		btnBoth.setOnClickListener(new BothFilterClickListener(this, btnLocal, btnOnline, btnBoth));
		
		EditText editSearch = (EditText) view.findViewById(R.id.editSearch);
		editSearch.addTextChangedListener(new SortClickListener(this));
		
		return view;
	}
	
	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater inflater) {
		// Cleared first because supportInvalidateOptionsMenu rebuilds the menu on each mode
		// switch, and only the current mode's items should remain.
		menu.clear();
        // Ids 1 (add), 2 (done) and 3 (edit) are matched in onOptionsItemSelected. Show-as-action
        // 2 is "always", and 6 adds "with text" to it.
        if (editMode)
        	menu.add(0, 2, 1, R.string.done).setIcon(R.drawable.ic_action_done).setShowAsAction(6);
        else {
    		menu.add(0, 3, 0, "").setIcon(R.drawable.menu_content_edit).setShowAsAction(2);
    		menu.add(0, 1, 0, "").setIcon(R.drawable.menu_add).setShowAsAction(2);
        }
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void deleteRetailer(CollectionItem retailer) {
		CollectionItemList collection = AppContext.getActiveDatabase().loadCollectionData();
		// Removes the entry from the freshly loaded list by name, not the cached copy. The cache is
		// dropped at the end instead.
		collection.entries.remove(collection.findByName(retailer.name));
		collection.saveToFile(AppContext.getActiveDatabase().getRetailersPath());
		// Passes the deleted name with an empty replacement to updatePurchasePlace.
		AppContext.getActiveDatabase().updatePurchasePlace(retailer.name, "");
		retailerCollection = null;
	}
	
	@Override
	public void saveRetailer(String originalName, CollectionItem newRetailer) {
		CollectionItemList collection = AppContext.getActiveDatabase().loadCollectionData();
		// For an edit, the entry under its original name is removed before the new one is
		// appended. A new retailer finds no match and is simply appended. The new entry is not
		// sorted here; the reload in getRetailers sorts it.
		CollectionItem oldItem = collection.findByName(originalName);
		if (oldItem != null) collection.entries.remove(oldItem);
		collection.entries.add(newRetailer);
		collection.saveToFile(AppContext.getActiveDatabase().getRetailersPath());
		
		//change
		CollectionChange change = AppContext.getActiveDatabase().createMediaList();
		change.changeType = GChangeType.GChangeTypeEditRetailer;
		change.retailerName = originalName;
		change.retailerStreet = newRetailer.name;
		change.retailerCountry = newRetailer.ownership;
		change.retailerCity = newRetailer.sortName;
		AppContext.getActiveDatabase().loadSettings();

		// A new retailer (no original name) renames no purchase place: "" is every profile without one.
		if (originalName.length() > 0)
			AppContext.getActiveDatabase().updatePurchasePlace(originalName, newRetailer.name);

		retailerCollection = null;
	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        switch (item.getItemId()) {
	        // Add: opens the editor on a blank item with the name editable.
	        case 1:
	        	editRetailer(new CollectionItem(), true);
	        	break;
	        case 2:
	        	// Done: leaves edit mode, restores both filter panels, rebuilds the menu and
	        	// refilters so the filters apply again.
	        	editMode = false;
	        	getView().findViewById(R.id.pnlNameFilter).setVisibility(View.VISIBLE);
	        	getView().findViewById(R.id.pnlTypeFilter).setVisibility(View.VISIBLE);
	        	getSherlockActivity().supportInvalidateOptionsMenu();
	        	filterList();
	        	break;
	        case 3:
	        	// Edit: hides the filter panels, which filterList then ignores, so every retailer
	        	// shows with its arrow.
	        	editMode = true;
	        	getView().findViewById(R.id.pnlNameFilter).setVisibility(View.GONE);
	        	getView().findViewById(R.id.pnlTypeFilter).setVisibility(View.GONE);
	        	getSherlockActivity().supportInvalidateOptionsMenu();
	        	filterList();
	        	break;
	        // Other ids return false so the host can handle them.
	        default: return false;
        }
		return true;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// listView and a fresh adapter are set up here, before onResume calls filterList.
		listView = (ListView) getView().findViewById(R.id.lvRetailers);
		listView.setOnItemClickListener(new RetailerItemClickListener(this));
		RetailerListAdapter adapter = new RetailerListAdapter(this, getActivity());
		listView.setAdapter(adapter);
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onResume() {
		// Refilters before resuming. After a save or delete in the editor dropped the cache, this
		// shows the reloaded list.
		filterList();
		super.onResume();
	}
	
}
