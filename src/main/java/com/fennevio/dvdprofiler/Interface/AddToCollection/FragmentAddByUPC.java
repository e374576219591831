package com.fennevio.dvdprofiler.Interface.AddToCollection;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.fennevio.dvdprofiler.Model.DVD.DVDProfile;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.util.AppContext;

/**
 * Fragment for the add by UPC form
 */
public class FragmentAddByUPC extends FragmentAddByRoot {
	/**
	 * Flag if a barcode was found in onActivityResult, and the search should be executed on resume
	 */
	private boolean pendingSearch = false;
	
	/**
	 * Execute scanning activity if a camera is available, or show a message, otherwise
	 */
	final void startBarcodeScan()
	{
    	// The scan is only offered when the device reports both a camera and a rear facing camera.
    	if (hasCamera() && AppContext.hasBackCamera())
    	{
    		Intent barcodeScanIntent = new Intent(getActivity(), ZBarScannerActivity.class);
    		// UPC-A and EAN-13 symbologies
    		barcodeScanIntent.putExtra("SCAN_MODES", new int[] { 12, 13 });
    		this.startActivityForResult(barcodeScanIntent, 0);
    	}
    	else
    	{
    		AppContext.showToastRes(getActivity(), R.string.rear_facing_camera_unavailable);
    	}		
	}
	
	/**
	 * Process a UPC scanned with the camera or entered manually
	 * @param barcode The barcode to process
	 */
	private void processUpc(final String barcode, boolean manualEntry)
	{
		// The ToneGenerator is built on each call and is never released here.
		ToneGenerator tg = new ToneGenerator(5, 100);
		String theUPC = barcode;
		// A 13-digit code with a leading 0 is an EAN form of a UPC-A. For example, 0012345678905
		// becomes 012345678905.
		if (theUPC.length() == 13 && theUPC.startsWith("0")) theUPC = theUPC.substring(1);
		
		if (DVDProfile.isValidBarcode(theUPC))
		{
			// A beep confirms only a camera scan; manual entry gives no success tone.
			if (!manualEntry)
			{
				tg.startTone(15, 40);
			}
			
			EditText etUpc = (EditText) getView().findViewById(R.id.txtUPC);
			etUpc.setText(theUPC);
			
			// The search is put off until onResume, because the view is not resumed while the result is
			// delivered.
			pendingSearch = true;
		}
		else
		{
			// An invalid code only gives an error tone; the text box is left unchanged.
			tg.startTone(28);
		}		
	}
	
	/**
	 * Camera detection
	 */
	public boolean hasCamera() {
	    return getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}
	
	/**
	 * Instantiate the view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.view_add_byupc, container, false);
		
		// Handle barcode scanning button
		Button btnScanBarcode = (Button) rootView.findViewById(R.id.btnScanBarcode);
		btnScanBarcode.setOnClickListener(new UpcRetryClickListener(this));
		
		getActivity().setTitle(R.string.add_by_upc);
		
		return rootView;
	}
	
	/**
	 * Handle camera scanning response
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		AppContext.logMessage("onActivityResult");
		switch (requestCode)
		{
			case 0:
			// Both request codes are handled the same way; the scan is started with 0.
			case 1:
				if (resultCode == Activity.RESULT_OK)
				{
					// Format output
					final String barcode = data.getStringExtra("SCAN_RESULT");
					processUpc(barcode, false);
				}
				break;
		}
		AppContext.logMessage("onActivityResult done");
	}
	
	/**
	 * Execute the UPC search
	 */
    @Override
    public void executeSearch()
    {
    	// Get the upc
    	final EditText edit = (EditText) getView().findViewById(R.id.txtUPC);
    	final String searchUpc = edit.getText().toString().trim();
    	// Anything under 4 characters is refused; the checksum is not checked here.
    	if (searchUpc.length() < 4)
    	{
    		AppContext.showToastRes(getActivity(), R.string.please_enter_a_upc_to_search);
    	}
    	else
    	{
    		AppContext.hideKeyboard(getActivity());
    		
			// Execute the search
			final FragmentAddSearchResults results = new FragmentAddSearchResults();
			String queryURL = String.format("%sdvdpro/upcoming/iPhone/iPhoneUpcoming.aspx?Method=UPC&UPC=%s&LocalityID=%d&Ver=1",
					"http://www.profiler-service.example/", Uri.encode(searchUpc), localityId);
			Bundle args = new Bundle();
			args.putString("queryURL", queryURL);
			args.putString("passthruUPC", searchUpc);
			results.setArguments(args);
			// The box is cleared so that returning from the results shows an empty form.
			edit.setText("");
			AppContext.replaceFragment(this, results);
    	}
    }
	
	/**
	 * Focus the UPC text box and show the keyboard; check if a UPC is specified in args
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		
		Bundle args = this.getArguments();
		if (args != null)
		{
			String upc = args.getString("upc");
			if (!TextUtils.isEmpty(upc))
			{
		        EditText editUPC = (EditText) getView().findViewById(R.id.txtUPC);
		        editUPC.setText(upc);
		        // A supplied UPC is filled in without focusing or showing the keyboard.
		        return;
			}
		}
		
        // Focus the UPC and show the keyboard
        EditText editUPC = (EditText) getView().findViewById(R.id.txtUPC);
        AppContext.focusAndShowKeyboard(getActivity(), editUPC);			
	}

	/**
	 * If a search is pending, execute it now
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		
		if (pendingSearch)
		{
			// The flag is cleared before the search, so a later resume cannot search twice.
			pendingSearch = false;
			executeSearch();
		}
	}
}
