package com.fennevio.dvdprofiler.Interface.Browse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Model.Collection.filter.FilterItem;
import com.fennevio.dvdprofiler.Model.constants.CategorySubchoice;
import com.fennevio.dvdprofiler.util.AppContext;

import java.util.ArrayList;

/**
 * This fragment controls the date range subchoice view. Displays the date ranges the user can choose for the selected setting.
 */
public class FragmentBrowseDateRange extends SherlockListFragment
{
	//preference key that stores the chosen range
	String settingName = null;
	
	//the originally selected value
	int selectedValue;
	

	/** Callback to create the view for this fragment.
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
		//put date code in the setting for the selected item
		AppContext.setPrefInt(settingName, position);
		
		//return to previous fragment with new setting applied
		getFragmentManager().popBackStack();
	}	

	/**
	 * This fragment may be revisted many times, so refresh the display list every time.  
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		setHasOptionsMenu(true);
		
	    Bundle args = getArguments();
	    
	    String whichSubchoice = args.getString("subChoice");
	    
	    final ArrayList<String> stringList = new ArrayList<String>();
	    // Throws if the "subChoice" key is missing; FragmentBrowseCollection.openSubchoice does
	    // not set it for every subchoice.
	    if (whichSubchoice.equals("dateLow")) {
	    	FilterItem.addRangeLabels(stringList, CategorySubchoice.CategorySubchoiceDateRangeLow);    		
	    }
	    else {
	    	FilterItem.addRangeLabels(stringList, CategorySubchoice.CategorySubchoiceDateRangeHigh);    		
	    }
	    
	    settingName = args.getString("subchoiceSettingName");	    
	    
	    selectedValue = args.getInt("subchoiceVal");
	    
	    DateRangeAdapter adapter = new DateRangeAdapter(this, getActivity());
	    for (String s : stringList) {
	    	adapter.add(s);
	    }
	    
	    setListAdapter(adapter);
		
	}
}
