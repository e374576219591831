package com.fennevio.dvdprofiler.Interface.Browse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.widget.SearchView;
import com.fennevio.dvdprofiler.FragmentCollectionList;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Model.DVD.Credit;
import com.fennevio.dvdprofiler.util.AppContext;

/**
 * This fragment controls the Browse->Cast/Crew view.  Displays a search field and list of cast or crew members in the collection.
 */
public class FragmentBrowseCredits extends SherlockListFragment
{
	/**
	 * Read from the arguments on each start; it chooses the table and the credit lookup.
	 */
	boolean showCast;
	String lastQuery = "";
	/**
	 * Kept so a newer query can cancel the running search.
	 */
	CreditSearchTask searchTask = null;
	
	/**
	 * Generates an SQL query used by this fragment to browse the collection.
	 */
	String buildQuery(String query) {
		String whereClause;
		// Null or empty text lists every member, and that query has no parameters.
		if (query == null || query.length() == 0) {
			whereClause = String.format("SELECT CreditID FROM %s ORDER BY SurName COLLATE NOCASE, GivenName COLLATE NOCASE, BirthYear;", showCast ? "CastMembers" : "CrewMembers");
		}
		else {
			// The two placeholders take the text as a prefix, for example "Jo" becomes "Jo%",
			// matched against the full name and against the surname.
			whereClause = String.format("SELECT CreditID FROM %s WHERE (GivenName || ' ' || SurName LIKE ?) OR (SurName LIKE ?) ORDER BY SurName COLLATE NOCASE, GivenName COLLATE NOCASE, BirthYear;", showCast ? "CastMembers" : "CrewMembers");
		}
		
		return whereClause;
	}	
	
	/**
	 * Replaces the CreditAdapter being managed by this fragment with a new one that shows a loading row.
	 */	
	public void resetList() {
        // A fresh adapter holding only a loading row is shown until a search delivers its results.
        CreditAdapter adapter = new CreditAdapter(getActivity());
        adapter.isCast = showCast;
        
        adapter.add(new CreditItem());
        setListAdapter(adapter);
        adapter.notifyDataSetChanged();        
	}	

    /** Callback to create the view for this fragment.<br>
	Calls the inflater to generate the view from the resource layout file.
     */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        ListView lv = (ListView)inflater.inflate(R.layout.view_list_standard, container, false);
        getActivity().setTitle(R.string.app_name);
        
        return lv;    	
	}
 
    /**
     * Responds to click events by the user on an item in the list.
     */
    @Override
	public void onListItemClick (ListView l, View v, int position, long id) {
		CreditItem creditItem = (CreditItem)((CreditAdapter)getListAdapter()).getItem(position);
		Credit credit = AppContext.getActiveDatabase().getCastMember(creditItem.creditId, showCast);
		
		// The bracketed tag list is rewritten into a quoted list, for example "[a][b]" becomes
		// "'a','b'".
		StringBuilder upcList = new StringBuilder(credit.bracketedTag);        		
		AppContext.replaceAllInBuilder(upcList, "][", "','");
		AppContext.replaceAllInBuilder(upcList, "]", "'"); 
		AppContext.replaceAllInBuilder(upcList, "[", "'");		        		
				
		openFilmography(credit.firstName, credit.lastName, upcList.toString());
    }
            
    /**
     * Activates the menu option to search collection.
     */    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
    	SearchView searchView = new SearchView(getSherlockActivity().getSupportActionBar().getThemedContext() );
    	// Setting 9 is SHOW_AS_ACTION_IF_ROOM with COLLAPSE_ACTION_VIEW.
    	searchView.setQueryHint("Search by name");    	
    	
    	//show if room, as a collapsible action view
    	menu.add("Search").setIcon(R.drawable.abs__ic_search).setActionView(searchView).setShowAsAction(9);

    	searchView.setOnQueryTextListener(new CreditQueryListener(this));
    	
        super.onCreateOptionsMenu(menu, inflater);
    }
    
	/**
	 * Publishes the result of the current search by replacing the current adapter.
	 */
    public void setResults(CreditAdapter adapter) {
        setListAdapter(adapter);
        adapter.notifyDataSetChanged(); 	
    }    
  
    /**
     * Refresh the fragment display.
     * Loads a new fragment for displaying a filmography for the entered details. 
     */
    public void openFilmography(String givenName, String surName, String upcList) {
        
    	Bundle args = new Bundle();
        args.putString("FilmographyUPCList", upcList);
        args.putString("GivenName", givenName);
        args.putString("SurName", surName);
        args.putBoolean("isCast", showCast);
        
        FragmentCollectionList fcl = new FragmentCollectionList();
        fcl.setArguments(args);
        
        AppContext.replaceFragment(this, fcl);
    }    

    /**
     * This fragment may be revisted many times, so start a new search every time.  
     */
    @Override
	public void onStart()
	{
    	super.onStart();
    	setHasOptionsMenu(true);
    	
    	// showCast must be set before resetList and the search task read it.
    	showCast = getArguments().getBoolean("showCast");
    	
    	resetList();
        searchTask = new CreditSearchTask(this);
    	// An empty query lists all members.
    	searchTask.execute(new String[] {""});
    	
    	
        if (showCast) {	
        	getActivity().setTitle(AppContext.getString2(R.string.browse_cast) );    		
    	}
        else {
        	getActivity().setTitle(AppContext.getString2(R.string.browse_crew) );
        }
    }
}
