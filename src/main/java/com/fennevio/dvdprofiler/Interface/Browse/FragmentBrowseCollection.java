package com.fennevio.dvdprofiler.Interface.Browse;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.fennevio.dvdprofiler.FragmentCollectionList;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Model.Collection.filter.BrowseSetting;
import com.fennevio.dvdprofiler.Model.Collection.filter.DecadeFilter;
import com.fennevio.dvdprofiler.Model.Collection.filter.FilterItem;
import com.fennevio.dvdprofiler.Model.Collection.filter.GenrePartSetting;
import com.fennevio.dvdprofiler.Model.Collection.filter.GenreSetting;
import com.fennevio.dvdprofiler.Model.Collection.filter.ProductionYearFilter;
import com.fennevio.dvdprofiler.Model.Collection.filter.RatingSystemFilter;
import com.fennevio.dvdprofiler.Model.Collection.filter.RatingVariantFilter;
import com.fennevio.dvdprofiler.Model.Collection.filter.TagFilter;
import com.fennevio.dvdprofiler.Model.constants.CategorySubchoice;

/**
 * This fragment controls the Browse->Collection view.  Displays the possible values the user can browse for a selected setting in the collection.
 */
public class FragmentBrowseCollection extends SherlockListFragment
{
	/*
	 * Setting currently being browsed.
	 */
	BrowseSetting currentItem;
	
    /**
     * Refresh the fragment display.
     * Loads a new fragment which allows the user to browse a selected category in the collection further.
     */
    private void openSubCollection(BrowseSetting setting, int dataVal, int dataVal2) {
    	// Each level of drilling is a new instance with its own arguments, so Back restores the
    	// previous level unchanged.
    	FragmentBrowseCollection fbc = new FragmentBrowseCollection();
    	Bundle args = new Bundle();
    	args.putString("class", setting.getKeyName());
    	args.putInt("dataVal", dataVal);
    	args.putInt("dataVal2", dataVal2);
    	
    	// Tag filters also pass their path, because the key name alone does not identify the tag
    	// level.
    	if (setting instanceof TagFilter) {
        	args.putString("parentPath", (((TagFilter)setting).tagName));
    	}    		
    	
    	fbc.setArguments(args);

    	showFragment(fbc);
    }
    
    /**
     * Refresh the fragment display.
     * Loads a new fragment for displaying a list of DVD entries which match the parameter as determined by the selected setting.
     */
    private void openCollectionList(FilterItem item) {
    	FragmentCollectionList fcl = new FragmentCollectionList();
    	Bundle args = new Bundle();
    	args.putBoolean("IsBrowsing", true);
    	// item.index and item.order were set in onStart to the item's position within its group
    	// and the group number, which getWhereClause uses to build the filter.
    	args.putString("BrowseFilter", currentItem.getWhereClause(item.index, item.order));
    	args.putString("BrowseTitle", item.label);    	
    	args.putString("BrowseSettingName", currentItem.getKeyName());
    	args.putInt("BrowseDefaultSort", currentItem.getSortOrder().ordinal());
    	// Grouped settings sort ascending by default.
    	args.putBoolean("BrowseDefaultSortAsc", currentItem.isGrouped());
    	fcl.setArguments(args);
    	
    	showFragment(fcl);
    }

    /**
     * Called from the details button on a row; children open a nested tag level, anything else
     * opens the date range chooser.
     */
    void openSubchoice(FilterItem item) {
    	if (item.subchoice.equals(CategorySubchoice.CategorySubchoiceChildren) ) {
    		//open the tagged collection view
    		openSubCollection(new TagFilter((item.label)), 0, 0);
    	}
    	else {
			//get some settings to send to the new fragment
		   	FragmentBrowseDateRange fbdr = new FragmentBrowseDateRange();
		 	Bundle args = new Bundle();
		 	
		 	//are we looking at the low end of the date range?            	
            if (item.subchoice.equals(CategorySubchoice.CategorySubchoiceDateRangeLow)) {
    			// The date range fragment reads this key; any value other than "dateLow" is
    			// treated as the high end.
    			args.putString("subChoice", "dateLow");
    	    }
    		//or at the high end of the date range?
    		else if (item.subchoice.equals(CategorySubchoice.CategorySubchoiceDateRangeHigh)) {
    			args.putString("subChoice", "dateHigh");
    		}
		 	
		 	//pass these settings to the new fragment
		 	args.putString("subchoiceSettingName", item.prefKey);
		 	// The current stored preference value is passed so the chooser knows the original
		 	// selection.
		 	args.putInt("subchoiceVal", item.getStoredValue(3));
		 	fbdr.setArguments(args);
	
		 	showFragment(fbdr);
    	}    	
    }    

    /** Callback to create the view for this fragment.
     */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        ListView lv = (ListView)inflater.inflate(R.layout.view_list_darkbg, container, false);
        getActivity().setTitle(R.string.app_name);
        return lv;
    }
    
    /**
     * Utility method to replace the current fragment with a new one.
     */
	protected void showFragment(Fragment frag) {
        // Check if the article fragment is visible (tablet). Determine the correct container view for this fragment to appear in.
    	int container; //a different fragment container depending on if this is a tablet or not
    	if (getFragmentManager().findFragmentById(R.id.fragment_container) == null) container = R.id.article_fragment;
    	else container = R.id.fragment_container;    	
    	
    	FragmentTransaction ft = getFragmentManager().beginTransaction();

		// Replace whatever is in the container view with this fragment and add the transaction to the backstack
		ft.replace(container, frag);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack((String)null); //do not need a reusable name
		ft.commit();		    	
    }    
    
    /**
     * Responds to click events by the user on an item in the list.
     */
    @Override
	public void onListItemClick (ListView l, View v, int position, long id) {
    	FilterItem item = (FilterItem)((CollectionAdapter)getListAdapter()).getItem(position);
    	
    	// A value of 0 opens the matching titles directly instead of a deeper level; this applies
    	// to decade and genre rows.
    	if (currentItem instanceof DecadeFilter && item.value != 0) {
    		openSubCollection(new ProductionYearFilter(item.value), item.value, item.count);
    	}
    	else if (currentItem instanceof GenreSetting && item.value != 0) {
    		openSubCollection(new GenrePartSetting(item.value), item.value, item.count);
    	}
    	else if (currentItem instanceof RatingSystemFilter && position > 1) {
    		openSubCollection(new RatingVariantFilter(item.value, item.count), item.value, item.count);
    	}
    	else {
    		openCollectionList(item);
    	}    	
	}
        
    /**
     * Calls the super version and sets the list adapter (CollectionAdapter).
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(new CollectionAdapter(this, getActivity()));
    }

    /**
     * This fragment may be revisted many times, so refresh the display list every time.  
     */
    @Override
	public void onStart()
	{
    	super.onStart();
    	    	
    	CollectionAdapter adapter = (CollectionAdapter)getListAdapter();
    	
    	//get the settings from the last category view
    	Bundle args = getArguments();    	
    	// The setting is rebuilt on every start from the arguments, so state does not depend on
    	// this instance's fields.
    	currentItem = BrowseSetting.create(args.getString("class"), args.getInt("dataVal"), args.getInt("dataVal2"));
    	
    	if (currentItem instanceof TagFilter) {
    		String path = args.getString("parentPath");
        	((TagFilter)currentItem).tagName = (path == null) ? "" : path;
    	}    	
    	
    	// load must run before the group and item counts are read.
    	currentItem.load();
    	
    	// Clearing first keeps repeated visits from duplicating rows.
    	adapter.clear();
    	for (int g = 0; g < currentItem.getGroupCount(); g++) {
            // A FilterItem built from a name alone is a group header row.
            adapter.add(new FilterItem(currentItem.getGroupName(g)));
            
    		for (int i = 0; i < currentItem.getItemCount(g); i++) {
    			FilterItem myItem = currentItem.getItem(i, g);
    			// order and index record the group and the position in it, which
    			// openCollectionList needs.
    			myItem.order = g;
    			myItem.index = i;
    			adapter.add(myItem);
    		}    		
    	}    	
	}
}
