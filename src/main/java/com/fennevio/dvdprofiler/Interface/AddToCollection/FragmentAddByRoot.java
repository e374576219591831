/*
 * Serves as the base for the add-by forms, holding the chosen locality and the passthrough title
 * or UPC. In onStart it wires the locality and optional search buttons, loads the default locality
 * from preferences, labels the button and reads passthrough arguments. The locality picker swaps
 * this fragment for FragmentSelectLocality with this fragment as its listener. onLocalityPicked
 * stores the choice both in memory and in the "DefaultLocality" preference, and onResume relabels
 * the button on return. Subclasses override executeSearch to build their query from localityId.
 */
package com.fennevio.dvdprofiler.Interface.AddToCollection;

import android.os.Bundle;
import android.widget.Button;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.VisualComponents.RootFragment;
import com.fennevio.dvdprofiler.util.AppContext;

/**
 * Fragment/View root for add methods
 */
public class FragmentAddByRoot  extends RootFragment implements LocalitySelectListener {
	/**
	 * Any negative value means no locality is chosen and is shown as "any locality".
	 */
	public int localityId = -1;
	
	/**
	 * Both filled from arguments in onStart; they stay null when the arguments lack them.
	 */
	protected String passthruUpc = null;
	protected String passthruTitle = null;
	
	/**
	 * Execute the search; implemented by the add methods
	 */
	public void executeSearch()
	{
	}
	
	/**
	 * Called when a locality is selected from the dialog selection view
	 */
	@Override
    public void onLocalityPicked(int localityId)
	{
		// Saving to preferences matters because onStart reloads localityId from this key, and an
		// in-memory value alone would be lost.
		AppContext.setPrefInt("DefaultLocality", localityId);
		this.localityId = localityId;
	}
    
    /**
	 * Display dialog to choose locality
	 */
	public void showLocalityPicker()
	{
    	// A failure to hide the keyboard is ignored so the picker still opens.
    	try {
    		AppContext.hideKeyboard(getActivity());
    	} catch (Exception exIgnore) {}
    		
		FragmentSelectLocality select = new FragmentSelectLocality();
		select.localityListener = this;
		Bundle args = new Bundle();
		args.putInt("selectedLocality", AppContext.getPrefInt("DefaultLocality", -1));
		// The add-by forms allow searching across any locality, unlike the custom entry form.
		args.putBoolean("showAnyLocality", true);
		select.setArguments(args);
		AppContext.replaceFragment(this, select);
	}
	
	/**
	 * Set locality button title
	 */
	public void updateLocalityButton()
	{
        Button buttonLocality = (Button) getView().findViewById(R.id.btnLocality);
        // With the default of -1, the button shows the any-locality string instead of a
        // description.
        if (localityId < 0)
        {
            buttonLocality.setText(AppContext.getString2(R.string.any_locality));
        }
        else
        {
            buttonLocality.setText(AppContext.getInstance2().searchSettings.getDescription(localityId));
        }
	}
	
	/**
	 * Find the views
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		
        Button buttonLocality = (Button) getView().findViewById(R.id.btnLocality);
        buttonLocality.setOnClickListener(new RootFirstClickListener(this));
        
        Button buttonSearch = (Button) getView().findViewById(R.id.btnSearch);
        // Not every layout has a search button, so it is wired only when present.
        if (buttonSearch != null)
        {
        	buttonSearch.setOnClickListener(new RootSecondClickListener(this));
        }
        
        // Rereads the saved default on each start, replacing whatever value was held in memory.
        localityId = AppContext.getPrefInt("DefaultLocality", -1);
        updateLocalityButton();
        
        Bundle args = this.getArguments();
        if (args != null)
        {
        	passthruTitle = args.getString("passthruTitle");
        	passthruUpc = args.getString("passthruUPC");
        }
	}	
	
	/**
	 * Update the button each time
	 */
	@Override
	public void onResume()
	{
        // Runs after returning from the locality picker, so the label shows the newly picked
        // value.
        updateLocalityButton();		
	    super.onResume();
	}
}
