/*
 * Shows the filters of one saved filter set as a list, with two blank rows ahead of them. The set
 * is read once in onStart from the "fileName" argument into filterSets, and every change rebuilds
 * the adapter through refreshList. Tapping a row opens FragmentFilterEdit with this fragment as
 * its listener, and the editor's results come back through onItemAdded and onItemRemoved, which
 * update filterSets in memory. Done writes the set back to the same file; event 4 loads the set
 * chosen in FragmentFilterSetList into filterSets.
 */
package com.fennevio.dvdprofiler.Interface.Filters;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.fennevio.dvdprofiler.util.AppContext;
import com.fennevio.dvdprofiler.Model.Collection.CollectionFilter;
import com.fennevio.dvdprofiler.Model.Collection.CollectionFilter2;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.VisualComponents.RootFragment;

import java.io.IOException;
import java.util.ArrayList;

public class FragmentFilterList extends RootFragment  implements FilterItemListener {

	private ListView listView = null;
	/**
	 * Path the set was read from in onStart; Done saves back to this same path.
	 */
	private String fileName;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInfsanceState) {
		listView = (ListView) inflater.inflate(R.layout.view_list_darkbg, container, false);
		listView.setOnItemClickListener(new FilterListItemClickListener(this));
		return listView;
	}

	/**
	 * Created on the first onStart only and kept afterwards, so edits made in the editor survive
	 * returning to this list.
	 */
	CollectionFilter2 filterSets = null;

	@Override
	public void onEvent(int eventType, String params) {
		// Event 4 carries a filter set's file path; a load failure is only logged and the list
		// still refreshes.
		if(eventType == 4) {
			try {
				filterSets.loadFromFile(params);
			} catch (IOException e) {
				e.printStackTrace();
			}
			refreshList();
		}
		
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Subscribes to event 4, which FragmentFilterSetList posts when a set is tapped outside
		// editing mode.
		registerFragment(4);
		
		
	}

	protected void showFragment(Fragment fragment) {
		AppContext.replaceFragment(this, fragment);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first drops items added by other fragments before this one adds its own.
		menu.clear();	
		
		// Id 2 opens the filter set list and id 1 is Done; onOptionsItemSelected matches these
		// ids. Flag 2 is SHOW_AS_ACTION_ALWAYS, and 6 adds WITH_TEXT (4) to it.
		MenuItem emMenuItem = menu.add(0, 2, 0, R.string.filter_sets);
		emMenuItem.setIcon( R.drawable.collections_collection ).setShowAsAction(2);

		MenuItem oMenuItem = menu.add(0, 1, 1, R.string.done);
		oMenuItem.setIcon( R.drawable.ic_action_done ).setShowAsAction(6);




		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
		
		switch(item.getItemId()) {
		case 1:
			try {
				// The activity finishes only after a successful save; when the save fails the
				// edits stay on screen.
				filterSets.saveToFile(fileName);
				AppContext.getInstance2().flagO = true;
				getActivity().finish();
			} catch (IOException e) {
				e.printStackTrace();
				AppContext.showToastRes(getActivity(), R.string.unable_to_save_the_filter_set_);
			}
			break;
		case 2:	
			// With editMode false the set list starts outside editing, so tapping a set there
			// posts event 4 back here and pops the back stack.
			Bundle bundle = new Bundle();
			FragmentFilterSetList detailFragment = new FragmentFilterSetList();
			bundle.putBoolean("editMode", false);
			detailFragment.setArguments(bundle);
			AppContext.replaceFragment(this, detailFragment);
			break;
		default:
			returnValue = false;
			break;
		}
		
		return returnValue;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		
	}
	public void refreshList() {
		
		
		FilterListAdapter adapter = new FilterListAdapter(this, getActivity());
		// two blank rows come before the saved filters
		CollectionFilter newFilter = new CollectionFilter();
		adapter.add(newFilter);
		CollectionFilter newSetFilter = new CollectionFilter();
		adapter.add(newSetFilter);
		
		// Adapter positions run two ahead of filterSets.items, so item 0 of the set sits at row 2;
		// openFilterAt maps a row back with indexOf rather than by subtracting.
		for(CollectionFilter item : (ArrayList<CollectionFilter>) filterSets.items) {
			adapter.add(item);
		}
		
		listView.setAdapter(adapter);
	}
	
	/**
	 * Row 0 opens a fresh CollectionFilter without any lookup. Other rows look their filter up in
	 * filterSets.items; row 1 is the second blank filter, which is not in items, so indexOf gives
	 * -1, the value onItemAdded treats as new.
	 */
	void openFilterAt(int index) {
		FilterListAdapter adapter = (FilterListAdapter)listView.getAdapter();
		if(index == 0) {
			CollectionFilter newFilter = new CollectionFilter();
			showEditor(newFilter);
		} else {
			CollectionFilter filter = (CollectionFilter) adapter.getItem(index);
			filter.index = filterSets.items.indexOf(filter);
			showEditor(filter);
		}
		
	}
	
	
	
	@Override
	public void onStart() {
		super.onStart();
		
		
		
		// The null check confines loading to the first start; later starts, such as returning from
		// the editor, keep the in-memory edits.
		if(filterSets == null) {
			filterSets = new CollectionFilter2();
			Bundle bundle = getArguments();
			if(bundle != null) {
				
				fileName = bundle.getString("fileName");
				try {
					// A missing or unreadable file is only logged, leaving filterSets as newly
					// constructed.
					filterSets.loadFromFile(fileName);
					
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		}
		refreshList();
		setHasOptionsMenu(true);
	}

	@Override
	public void onItemAdded(CollectionFilter filter) {
		// A negative index marks a new filter, which is appended; otherwise the stored filter at
		// that index takes the edited values through copyFrom, so the list keeps its own object.
		if(filter.index < 0) {
			filterSets.items.add(filter);
		} else {
			((CollectionFilter) filterSets.items.get(filter.index)).copyFrom(filter);
		}
		refreshList();
	}
	
	@Override
	public void onItemRemoved(CollectionFilter filter) {
		// Removal is by position, so filter.index must still match the filter's place in
		// filterSets.items.
		filterSets.items.remove(filter.index);
		refreshList();
	}
	
	/**
	 * The filter is handed to the editor as plain values: type and comparison as enum ordinals,
	 * the value text and the index. The editor gets this fragment as its listener so it can report
	 * back through the FilterItemListener methods.
	 */
	protected void showEditor(CollectionFilter item) {
		FragmentFilterEdit detailFragment = new FragmentFilterEdit();
		detailFragment.listener = this;
		Bundle arguments = new Bundle();
		arguments.putInt("filterType", item.filterType.ordinal());
		arguments.putInt("compType", item.comparison.ordinal());
		arguments.putString("compValue", item.value);
		arguments.putInt("filterIndex", item.index);
		detailFragment.setArguments(arguments);

		showFragment(detailFragment);		
		
	}
	
	
}
