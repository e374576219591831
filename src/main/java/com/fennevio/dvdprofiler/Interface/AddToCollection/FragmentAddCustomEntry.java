/*
 * Builds a user-defined profile from an entered title, a UPC or a generated ID, and an optional
 * locality. On start it prefills the fields from the "upc" and "title" arguments, loads the
 * default locality and turns on the options menu. The Done item runs validateEntry, which shows a
 * toast for missing input, asks for confirmation for an unusual or invalid UPC, and otherwise
 * calls createEntry. createEntry saves the profile to a file, opens ActivityPersonalize on it and
 * finishes the host activity. The locality picker and its callback work as in FragmentAddByRoot,
 * but the "any locality" option is not offered.
 */
package com.fennevio.dvdprofiler.Interface.AddToCollection;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.fennevio.dvdprofiler.Interface.Personalize.ActivityPersonalize;
import com.fennevio.dvdprofiler.Model.DVD.DVDProfile;
import com.fennevio.dvdprofiler.Model.DVD.DvdRecord;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.VisualComponents.RootFragment;
import com.fennevio.dvdprofiler.util.AppContext;

import java.io.IOException;

/**
 * Fragment for adding user custom entries
 */
public class FragmentAddCustomEntry extends RootFragment  implements LocalitySelectListener {
	/**
	 * Current selected locality
	 */
	private int localityId = -1;
	
	/**
	 * When true, no UPC is required and createEntry takes a generated ID from the active database.
	 */
	boolean noUpc = false;
	
	/**
	 * Validate the entered title and UPC/Locality
	 */
	private void validateEntry()
	{
		// Has a title been entered?
		if (TextUtils.isEmpty(findEditText(R.id.txtTitle).getText().toString()))
		{
			// A title is required; the checks stop at the first failure, so only one toast
			// appears.
			AppContext.showToastRes(getActivity(), R.string.please_enter_a_title_);
			return;
		}
		
		// Has a UPC been entered?
		String theUpc = findEditText(R.id.txtUPC).getText().toString();
		// An empty UPC is rejected only when noUpc is off; with noUpc on, the UPC text is ignored.
		if (TextUtils.isEmpty(theUpc) && noUpc == false)
		{
			AppContext.showToastRes(getActivity(), R.string.please_enter_a_upc_or_select_no_upc_);
			return;
		}
		
		// Verify the UPC length, if one was entered
		if (noUpc || theUpc.length() == 12 || theUpc.length() == 13)
		{
			// A 12- or 13-digit UPC that fails the barcode check still goes forward, but only
			// after the user answers Yes.
			if (noUpc || DVDProfile.isValidBarcode(theUpc))
			{
				// Everything is good
				createEntry();
			}
			else
			{
				// "No" dismisses the dialog with no action, leaving the form open for changes.
				final String confirmMsg = AppContext.getString2(R.string.the_entered_upc_does_not_appear_to_be_valid_continue_);
				new AlertDialog.Builder(getActivity()) 
				.setIcon(android.R.drawable.ic_dialog_alert) 
				.setTitle("") 
				.setMessage(confirmMsg) 
				.setPositiveButton(R.string.yes, new CustomEntryDismissListener(this)) 
				.setNegativeButton(R.string.no, null) 
				.show();
			}
		}
		else
		{
			// Covers any length other than 12 or 13; for example a 10-digit entry fills 10 into
			// the message and asks whether to continue.
			final String confirmMsg = String.format(AppContext.getString2(R.string.the_entered_upc_has_d_digits_upcs_are_generally_12_or_13_digits_continue_), theUpc.length());
			new AlertDialog.Builder(getActivity()) 
				.setIcon(android.R.drawable.ic_dialog_alert) 
				.setTitle("") 
				.setMessage(confirmMsg) 
				.setPositiveButton(R.string.yes, new CustomEntryConfirmListener(this)) 
				.setNegativeButton(R.string.no, null) 
				.show();
				
		}		
	}
	
	/**
	 * Set locality button title
	 */
	public void updateLocalityButton()
	{
        // Uses the same labeling rule as FragmentAddByRoot: a negative ID shows the any-locality
        // text.
        Button buttonLocality = findButton(R.id.btnLocality);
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
	 * Only wires the listeners here; the field contents are filled later in onStart.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.view_add_custom_profile, container, false);
        
        // The button's click handling is given to EntrySaveClickListener with this fragment.
        Button buttonLocality = (Button) rootView.findViewById(R.id.btnLocality);
        buttonLocality.setOnClickListener(new EntrySaveClickListener(this));
        
        // The edit box is passed to UnknownTitleCheckListener so the no-UPC toggle handler can act
        // on it.
        EditText etUpc = findEditText(rootView, R.id.txtUPC);
        findToggleButtonIn(rootView, R.id.tbtnNoUPC).setOnCheckedChangeListener(new UnknownTitleCheckListener(this, etUpc));
        
        // Sets the activity title on each view creation, so the form's heading replaces any
        // earlier one.
        getActivity().setTitle(R.string.add_custom_entry);
		return rootView;
	}

	/**
	 * Called because onStart sets setHasOptionsMenu(true).
	 */
	@Override
	public void onCreateOptionsMenu(final com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater inflater) {
		// Clears inherited items so Done is the only entry shown.
		menu.clear();
		// Show as action always, with text
		menu.add(0, 0, 0, R.string.done)
			.setIcon(R.drawable.ic_action_done)
			.setShowAsAction(6);

		// The parent call runs after the item is added.
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Returns false for unknown items so other handlers can process them.
	 */
	@Override
	public boolean onOptionsItemSelected(final com.actionbarsherlock.view.MenuItem item) {
		boolean handled = false;
		int itemID = item.getItemId();
		switch (itemID) {
			// ID 0 is the Done item added in onCreateOptionsMenu.
			case 0:
				// Check for the presence of required entry fields
				validateEntry();
				handled = true;
				break;
		}
		return handled;
	}

	/**
	 * Create the custom profile and open it for personalizing
	 */
    public void createEntry()
    {
    	AppContext.hideKeyboard(getActivity());
		
		// The UPC or generated ID becomes the profileId, which also decides the file path below.
		DVDProfile profile = new DVDProfile();
		
		if (noUpc) {
			profile.profileId = AppContext.getActiveDatabase().getNextMiscUpc();
		} else {
			profile.profileId = findEditText(R.id.txtUPC).getText().toString();
		}
		
		// A locality of 0 or less leaves the ID unchanged; for example UPC 012345678901 with
		// locality 3 becomes "012345678901.3".
		if (localityId > 0)
		{
			profile.profileId = String.format("%s.%d", profile.profileId, localityId);
		}
		
		profile.title = findEditText(R.id.txtTitle).getText().toString().trim();
		profile.originalTitle = "";
		// The sort title drops a leading article, using rules for the chosen locality.
		profile.privateSortTitle = DVDProfile.stripLeadingArticle(profile.title, localityId);
		String fileName = DvdRecord.getDoiPath(profile.profileId);
		
		try {
			// The file must be written before ActivityPersonalize starts, since its path is passed
			// as "cacheFileName".
			profile.saveToFile(fileName);

			Intent personalizeView;
			personalizeView = new Intent(getActivity(), ActivityPersonalize.class);
			
			personalizeView.putExtra("upc", profile.profileId);
			personalizeView.putExtra("title", profile.formatTitle());
			personalizeView.putExtra("cacheFileName", fileName);
			personalizeView.putExtra("add", true);
			startActivity(personalizeView);
			
			// The host activity is finished, so going back from personalizing does not return to
			// this form.
			getActivity().finish();
		} catch (IOException ex) {
			// On a write failure the form stays open with its input intact.
			AppContext.showCroutonRes(getActivity(), R.string.unable_to_write_profile_file_, false);
		}
    }
    
    /**
	 * Called when a locality is selected from the dialog selection view
	 */
	@Override
    public void onLocalityPicked(int localityId)
	{
		AppContext.setPrefInt("DefaultLocality", localityId);
		// Also stored as the preferred default, which onStart reloads.
		this.localityId = localityId;
	}
    
    /**
	 * Display dialog to choose locality
	 */
	public void showLocalityPicker()
	{
    	try {
    		AppContext.hideKeyboard(getActivity());
    	} catch (Exception exIgnore) {}
    		
		FragmentSelectLocality select = new FragmentSelectLocality();
		select.localityListener = this;
		Bundle args = new Bundle();
		args.putInt("selectedLocality", AppContext.getPrefInt("DefaultLocality", -1));
		// Unlike the search forms, a custom entry cannot pick "any locality".
		args.putBoolean("showAnyLocality", false);
		select.setArguments(args);
		AppContext.replaceFragment(this, select);
	}
	
	/**
	 * Find the views
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		EditText editUpc = findEditText(R.id.txtUPC);
		EditText editTitle = findEditText(R.id.txtTitle);
		
		Bundle rootArgs = getArguments();
		if (rootArgs != null) {
			// Either value may be missing; empty ones leave the fields as they are.
			final String upc = rootArgs.getString("upc");
			final String title = rootArgs.getString("title");
			if (!TextUtils.isEmpty(upc)) {
				editUpc.setText(upc);
			}
			if (!TextUtils.isEmpty(title)) {
				StringBuilder capitalize = new StringBuilder(title);
				// The emptiness check guarantees a first character; for example "alien" is shown
				// as "Alien".
				capitalize.setCharAt(0, Character.toUpperCase(capitalize.charAt(0)));
				editTitle.setText(capitalize.toString());
			}
		}
		
        // Reloaded from preferences on each start, so a value just picked in the locality picker
        // appears here.
        localityId = AppContext.getPrefInt("DefaultLocality", -1);
        updateLocalityButton();
        
        // Focus the title textbox and show the keyboard
        AppContext.focusAndShowKeyboard(getActivity(), editTitle);
        
        // Turns on the Done menu item that starts validation.
        setHasOptionsMenu(true);
	}	
	
	/**
	 * Update the button each time
	 */
	@Override
	public void onResume()
	{
        // Refreshes the label when the fragment comes back into view after the picker.
        updateLocalityButton();		
	    super.onResume();
	}	
}
