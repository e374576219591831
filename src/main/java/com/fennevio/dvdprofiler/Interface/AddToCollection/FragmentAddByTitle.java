package com.fennevio.dvdprofiler.Interface.AddToCollection;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.util.AppContext;

/**
 * Fragment for the add by title form
 */
public class FragmentAddByTitle extends FragmentAddByRoot {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.view_add_bytitle, container, false);
        getActivity().setTitle(R.string.add_by_title);
        return rootView;
	}
	
	/**
	 * Execute title search
	 */
	@Override
    public void executeSearch()
    {
    	// Get the title
    	EditText edit = (EditText) getView().findViewById(R.id.txtTitle);
    	String title = edit.getText().toString().trim();
    	// Titles under 2 characters, after trimming, are rejected before any request is made.
    	if (title.length() < 2)
    	{
    		AppContext.showToastRes(getActivity(), R.string.title_search_too_short);
    	}
    	else
    	{
    		AppContext.hideKeyboard(getActivity());
    		
			// Execute the search
			FragmentAddSearchResults results = new FragmentAddSearchResults();
			
			// SM=1 - Contains
			// SM=0 - Starts with
			String searchMode = "SM=%d";
			
			// MT=0 - All media types
			String mediaType = "MT=%d";
			
			// Determine the search mode
			int sm = 0;
			if (AppContext.getPrefBoolean("TitleSearchContains", false)) sm = 1;
			
			// Determine the media type to search
			int mt = 0;
			// Both toggles on gives 0, meaning all types. Blu-ray off gives 1 and DVD off gives 2;
			// the toggle listeners decide whether both can be off.
			if (!AppContext.getPrefBoolean("TitleSearchBD", true)) mt = 1;
			else if (!AppContext.getPrefBoolean("TitleSearchDVD", true)) mt = 2;
			
			// For example, "Star Wars" in contains mode with all media and locality 0 gives
			// SM=1&M=T&T=Star%20Wars&MT=0&L=0.
			String queryURL = String.format("%sdvdpro/upcoming/iPhone/iPhoneUpcoming.aspx?" + searchMode + "&M=T&T=%s&" + mediaType + "&L=%d",
					"http://www.profiler-service.example/", 
					sm,
					Uri.encode(title),
					mt,
					localityId);
			
			// Set the query and execute the search
			Bundle args = new Bundle();
			args.putString("queryURL", queryURL);
			// The title is passed on so a custom entry can be prefilled if nothing is found.
			args.putString("passthruTitle", title);
			results.setArguments(args);
			AppContext.replaceFragment(this, results);
    	}		
    }
	
    @Override
    public void onStart()
    {
    	super.onStart();
    	
    	RadioButton rbStartsWith = (RadioButton) getView().findViewById(R.id.rbStartsWith);
    	RadioButton rbContains = (RadioButton) getView().findViewById(R.id.rbContains);
    	
		// Select the proper radio button for search mode
		if (AppContext.getPrefBoolean("TitleSearchContains", false))
			rbContains.setChecked(true);
		else
			rbStartsWith.setChecked(true);
		
		// Select the toggle(s) for media type
		ToggleButton tbDvd = (ToggleButton) getView().findViewById(R.id.tbtnMediaDVD);
		ToggleButton tbBr = (ToggleButton) getView().findViewById(R.id.tbtnMediaBD);
		tbDvd.setChecked(AppContext.getPrefBoolean("TitleSearchDVD", true));
		tbBr.setChecked(AppContext.getPrefBoolean("TitleSearchBD", true));
		
		// Handle toggling processing
		RadioGroup rgTitleSearch = (RadioGroup) getView().findViewById(R.id.rgTitleSearch);
		// Each toggle listener gets the other toggle, so the two can be kept in step.
		rgTitleSearch.setOnCheckedChangeListener(new TitleContainsCheckListener(
				this, rbContains));
		tbDvd.setOnCheckedChangeListener(new TitleDvdCheckListener(this, tbBr));
		tbBr.setOnCheckedChangeListener(new TitleBdCheckListener(this, tbDvd));
		
		// Focus the title textbox and show the keyboard
		EditText editTitle = (EditText) getView().findViewById(R.id.txtTitle);
		AppContext.focusAndShowKeyboard(getActivity(), editTitle);			
    }
}
