/*
 * Edits one retailer entry held as a CollectionItem. onStart copies its name, website and local or
 * online kind into the inputs once, and the two type buttons toggle the online flag. The Done item
 * writes the inputs back and hands the item to retailerStore before popping the back stack. The
 * delete button asks for confirmation, then removes the item through the same listener. The caller
 * must set retailer and retailerStore before the fragment starts, and may set isNew to hide
 * deletion.
 */
package com.fennevio.dvdprofiler.Interface.Personalize;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragment;
import com.fennevio.dvdprofiler.Model.Collection.CollectionItem;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.util.AppContext;

public class FragmentEditRetailer extends SherlockFragment {

	/**
	 * Receives both saves and deletes; both handlers call it without a null check, so it must be
	 * set.
	 */
	public RetailerChangeListener retailerStore = null;

	public CollectionItem retailer = null;
	
	/**
	 * True for an online retailer and false for a local one; saved as ownership "O" or "L".
	 */
	boolean online = false;
	
	/**
	 * Guards the one-time copy from retailer into the inputs, so coming back to this fragment
	 * keeps typed edits.
	 */
	private boolean fieldsLoaded = false;
	
	public boolean isNew = false;

	private boolean hasRetailerInput() {
		EditText editRetailName = findEditText( R.id.txtName );
		EditText editRetailWebsite = findEditText( R.id.txtWebsite );
		String szName = editRetailName.getText().toString().trim();
		String szWebsite = editRetailWebsite.getText().toString().trim();

		// The two trimmed lengths are added, so input counts when either field has a non-blank
		// character; a name of "  " with an empty website gives 0 and false.
		if (szName.length() + szWebsite.length() > 0)
			return true;
		
		return false;
	}
	
	private EditText findEditText(int id){
		return (EditText)getView().findViewById(id);
   	}
	
	/**
	 * The selected kind gets the blue background and the other the black one, following the online
	 * flag.
	 */
	final void updateTypeButtons(){
		Button btnOnline = (Button)getView().findViewById( R.id.btnOnline );
		Button btnLocal = (Button)getView().findViewById( R.id.btnLocal );
		
		if (online){
			btnLocal.setBackgroundResource( R.drawable.btn_black_small );
			btnOnline.setBackgroundResource( R.drawable.btn_blue_small );
		}else{
			btnLocal.setBackgroundResource( R.drawable.btn_blue_small );
			btnOnline.setBackgroundResource( R.drawable.btn_black_small );
		}
	}	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.view_edit_retailer, parent, false);
		
		// add handlers
		Button btnDelete = (Button)view.findViewById( R.id.btnDelete );
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteConfirm();
			}
		});

		Button btnOnline = (Button)view.findViewById( R.id.btnOnline );
		btnOnline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				online = true;
				updateTypeButtons();
			}
		});
		Button btnLocal = (Button)view.findViewById( R.id.btnLocal );
		btnLocal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				online = false;
				updateTypeButtons();
			}
		});
		return view;
	}
	
	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater inflater) {
	    // Removes any items already in the menu, so Done with id 1 is the only item added here.
	    menu.clear();

		// done item, always shown with its text
		menu.add( 0, 1, 0, R.string.done).setIcon( R.drawable.ic_action_done ).setShowAsAction( 6 );
	    super.onCreateOptionsMenu(menu, inflater);
	} 	
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		// Captured before the inputs are written back, so the store can find the entry under the
		// name it had before editing.
		String szOriginalName = retailer.name;

		switch (item.getItemId()) {
		case 1:
			// Save and return.
	    	if (hasRetailerInput()){
	    		EditText editRetailName = findEditText( R.id.txtName );
	    		EditText editRetailWebsite = findEditText( R.id.txtWebsite );
	    		retailer.name = editRetailName.getText().toString();
	    		// The website text is kept in sortName, the same field onStart reads it from.
	    		retailer.sortName = editRetailWebsite.getText().toString();
	    		retailer.ownership = online ? "O" : "L";
	    	}
	    	
	    	AppContext.checkBetaExpired(getActivity());
			// When both inputs are blank, the item is still saved, unchanged.
			retailerStore.saveRetailer(szOriginalName, retailer);
			getFragmentManager().popBackStack();
	    	
			return true;
		}
		return true;
	}	 
	 
	public void showDeleteConfirm() {
	    new AlertDialog.Builder(getActivity())
	            .setIcon(android.R.drawable.ic_dialog_alert)
	            .setTitle(R.string.delete_retailer)
	            .setMessage(R.string.delete_this_retailer_)
	            .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

	                @Override
	                public void onClick(DialogInterface dialog, int which) {
      					// remove retailer
						retailerStore.deleteRetailer( retailer );
	 	   				
						// Two entries are popped, so the screen below this editor also closes
						// after a delete.
						getFragmentManager().popBackStack();		
						getFragmentManager().popBackStack();		
	                }

	            })
	            .setNegativeButton(R.string.cancel, null)
            .show();		
	}
	 
	@Override
	public void onStart(){
		if (!fieldsLoaded){
			findEditText( R.id.txtName ).setText( retailer.name );
			findEditText( R.id.txtWebsite ).setText( retailer.sortName );
			online = retailer.isOwned();
			fieldsLoaded = true;
		}
		updateTypeButtons();

		Button btnDelete = (Button)getView().findViewById( R.id.btnDelete );
		if (isNew){
			btnDelete.setVisibility( View.GONE );
		}		
		
		setHasOptionsMenu(true);
		super.onStart();
	}

	@Override 
	public void onResume(){
		super.onResume();
		// Each resume puts focus on the name field and shows the keyboard.
		AppContext.focusAndShowKeyboard(getActivity(), findEditText( R.id.txtName ) );
	}
}
