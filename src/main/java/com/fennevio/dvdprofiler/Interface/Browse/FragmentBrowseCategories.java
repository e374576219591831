package com.fennevio.dvdprofiler.Interface.Browse;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Interface.AddToCollection.FragmentAddSearchResults;
import com.fennevio.dvdprofiler.Model.Collection.filter.AudioTrackSetting;
import com.fennevio.dvdprofiler.Model.Collection.filter.BrowseSetting;
import com.fennevio.dvdprofiler.Model.Collection.filter.CastSetting;
import com.fennevio.dvdprofiler.Model.Collection.filter.CountryOfOriginSetting;
import com.fennevio.dvdprofiler.Model.Collection.filter.CrewSetting;
import com.fennevio.dvdprofiler.Model.Collection.filter.DecadeFilter;
import com.fennevio.dvdprofiler.Model.Collection.filter.FeaturesSetting;
import com.fennevio.dvdprofiler.Model.Collection.filter.GenreSetting;
import com.fennevio.dvdprofiler.Model.Collection.filter.LoanStatusFilter;
import com.fennevio.dvdprofiler.Model.Collection.filter.MediaTypeFilter;
import com.fennevio.dvdprofiler.Model.Collection.filter.RatingSystemFilter;
import com.fennevio.dvdprofiler.Model.Collection.filter.TagFilter;
import com.fennevio.dvdprofiler.Model.Collection.filter.UpcomingFilter;
import com.fennevio.dvdprofiler.Model.Collection.filter.WatchedFilter;
import com.fennevio.dvdprofiler.util.AppContext;

/**
 * This fragment controls the Browse->Collection view.  Displays options for browsing the collection, allowing a user to drill deeper into a collection by selecting an aspect of a DVD to browse.
 */
public class FragmentBrowseCategories extends SherlockListFragment
{

	/**	Refresh the fragment display.
	 * Loads a new fragment for browsing the collection by the matching setting type.
	 */
    private void showCollection(BrowseSetting setting) {
    	// The "class" key carries only the setting's key name; FragmentBrowseCollection rebuilds
    	// the setting from it with BrowseSetting.create in its own onStart.
    	FragmentBrowseCollection fbc = new FragmentBrowseCollection();
    	Bundle args = new Bundle();
    	args.putString("class", setting.getKeyName());
    	fbc.setArguments(args);

        showFragment(fbc);
    }

    /**
     * Cast and crew share one fragment; the flag picks the CastMembers or CrewMembers table there.
     */
    private void showCredits(boolean showCast) {
    	FragmentBrowseCredits fbc = new FragmentBrowseCredits();
    	Bundle args = new Bundle();
    	args.putBoolean("showCast", showCast);
    	fbc.setArguments(args);

        showFragment(fbc);    	
    }    
    
    /**	Refresh the fragment display.
	 * Display the upcoming items, which have not yet been added to the collection.
	 */
    protected void showSearchResults() {
    	// Upcoming titles are listed by the add-to-collection results fragment, with both flags
    	// set so it runs in upcoming, browsing mode.
    	FragmentAddSearchResults filb = new FragmentAddSearchResults();
    	Bundle args = new Bundle();
    	args.putBoolean("upcoming", true);    	
    	args.putBoolean("browsing", true);
    	filb.setArguments(args);

    	showFragment(filb);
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
    	// If the single-pane container holds no fragment, the two-pane layout is assumed and the
    	// article pane is used instead.
    	if (getFragmentManager().findFragmentById(R.id.fragment_container) == null) container = R.id.article_fragment;
    	else container = R.id.fragment_container;    	
    	
    	FragmentTransaction ft = getFragmentManager().beginTransaction();

		// Replace whatever is in the container view with this fragment and add the transaction to the backstack
		ft.replace(container, frag);
    	ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// Each drill-down goes on the back stack, so Back returns to this category list.
		ft.addToBackStack((String)null); //do not need a reusable name
		ft.commit();		    	
    }    
    
    /**
     * Responds to click events by the user on an item in the list.
     */
    @Override
	public void onListItemClick (ListView l, View v, int position, long id) {
    	// Header rows are disabled by CategoryAdapter.isEnabled, so only selectable settings reach
    	// this cast.
    	BrowseSetting item = (BrowseSetting)((CategoryAdapter)getListAdapter()).getItem(position);
    	
        // The order of these checks matters: Upcoming and the credit settings must be caught
        // before the generic collection path.
        if (item instanceof UpcomingFilter) {    		
        	//special case - upcoming opens a specialized fragment.
        	showSearchResults();
        }
        else if (item instanceof CastSetting || item instanceof CrewSetting) {
        	// Cast and crew open a searchable name list rather than a value list.
        	showCredits(item instanceof CastSetting);
        }
        else {
        	showCollection(item);
        }
    }
    
    /**
     * Calls the super version and sets the list adapter (CategoryAdapter).
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created once here; onStart refills it.
        setListAdapter(new CategoryAdapter(this, getActivity()));
    }

    /**
     * Fills the display list with the browse headers and categories.
     */
    @Override
	public void onStart()
	{
    	// onStart runs on every return to this fragment, so the rows are cleared before they are
    	// added.
    	super.onStart();
    	
    	CategoryAdapter adapter = (CategoryAdapter)getListAdapter();  
    	adapter.clear();
    	
    	// A BrowseSetting built with a name is a header row; the adapter draws and disables it as
    	// such.
    	adapter.add(new BrowseSetting(AppContext.getString2(R.string.browse_by_status)));        
    	adapter.add(new LoanStatusFilter());
        adapter.add(new WatchedFilter());
        adapter.add(new UpcomingFilter());
        
        adapter.add(new BrowseSetting(AppContext.getString2(R.string.browse_collection)));
        adapter.add(new AudioTrackSetting());
        adapter.add(new FeaturesSetting());
        adapter.add(new CastSetting());        
        adapter.add(new CountryOfOriginSetting());
        adapter.add(new CrewSetting());
        adapter.add(new GenreSetting());
        adapter.add(new MediaTypeFilter());        
        adapter.add(new DecadeFilter());        
        adapter.add(new RatingSystemFilter());
        // The tag category is listed only when the active database has tags.
        if (AppContext.getActiveDatabase().hasTags()) {
          adapter.add(new TagFilter(""));
        }        
	}
}
