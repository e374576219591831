/*
 * Lists the four ways to add to the collection and routes a tap by the item's type. Types 1 and 2
 * replace this fragment with the UPC and title fragments, type 3 with the results fragment in
 * upcoming mode, and type 4 opens the custom-entry activity with an empty UPC and title. A Done
 * item in the action bar finishes the activity unless checkBetaExpired returns true.
 */
package com.fennevio.dvdprofiler.Interface.AddToCollection;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.util.AppContext;

public class FragmentAddSelectMethod extends SherlockListFragment {

	@Override
	public View onCreateView(LayoutInflater p1, ViewGroup p2, Bundle p3) {
		View view = p1.inflate(R.layout.view_list_darkbg, p2, false);
		getActivity().setTitle(R.string.add_to_collection);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		AddMethodAdapter adapter = new AddMethodAdapter(this, getActivity());

        // These type numbers are the values onListItemClick switches on.
        adapter.add(new AddMethodItem(this, 1));
        adapter.add(new AddMethodItem(this, 2));
        adapter.add(new AddMethodItem(this, 3));
        adapter.add(new AddMethodItem(this, 4));

		setListAdapter(adapter);
	}

	@Override
	public void onStart()
	{
		super.onStart();

		setHasOptionsMenu(true);

	}

	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater inflater)
	{
		// Clearing first means Done, with id 0, is the only item this fragment leaves in the menu.
		menu.clear();

		menu.add(0,0, 0, R.string.done).setIcon(R.drawable.ic_action_done).setShowAsAction(6);

		super.onCreateOptionsMenu(menu, inflater);

	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
	{
		boolean result = false;

		switch (item.getItemId())
		{
			case 0: {
				//done
				if (!AppContext.checkBetaExpired(getActivity()))
					getActivity().finish();
				// The tap counts as handled whether or not the activity was allowed to finish.
				result = true;
			} break;

		}

		return result;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		AddMethodItem item = (AddMethodItem)((AddMethodAdapter)getListAdapter()).getItem(position);
		switch (item.type) {
			case 1:
				// by UPC
				AppContext.replaceFragment(this, new FragmentAddByUPC());							
				break;
			case 2:
				// by title
				AppContext.replaceFragment(this, new FragmentAddByTitle());				
				break;
			case 4:
				// custom entry
				startCustomEntry();				
				break;
			case 3:
				// upcoming releases
				openUpcomingSearch();
				break;
		}
	}
	
	protected void openUpcomingSearch() {
	    
        FragmentAddSearchResults addResults = new FragmentAddSearchResults();

        Bundle args = new Bundle();    
        // browsing is left unset, so the results fragment reads false and shows its Done item.
        args.putBoolean("upcoming", true);
        addResults.setArguments(args);
        
        AppContext.replaceFragment(this, addResults);        
    }
	
	protected void startCustomEntry() {
        Intent localActivity = new Intent(getActivity(), ActivityAddCustomEntry.class);
        // The extras are empty strings, unlike FragmentAddSearchResults.startCustomEntry, which
        // passes its passthrough values.
        localActivity.putExtra("upc", "");
        localActivity.putExtra("title", "");                
        startActivity(localActivity);
    }

}
