/*
 * Edits one disc's four location fields and hands the result to a DiscSelectionListener. The
 * caller sets disc, listener and readOnly before showing it. onStart fills the fields once and
 * hides Delete when readOnly is true. The done action copies the fields back into the same disc
 * object and notifies the listener, or drops an all-empty disc, then pops the back stack. Delete
 * goes through a confirmation dialog whose positive button is handled by EditDiscConfirmListener.
 */
package com.fennevio.dvdprofiler.Interface.ProfileView;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragment;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Model.DVD.DVDStorage;
import com.fennevio.dvdprofiler.util.AppContext;

public class FragmentEditDisc extends SherlockFragment
	{
	/**
	 * When true, onStart hides the Delete button.
	 */
	public boolean readOnly = false;
	public DVDStorage disc = null;
	public DiscSelectionListener listener = null;
	/**
	 * Set after the first fill so later starts leave the user's unsaved typing alone.
	 */
	private boolean fieldsLoaded = false;
	
	/**
	 * Works only once the view exists, since getView is null before onCreateView returns.
	 */
	private EditText findEditText(int id)
		{
		View rootView = getView();
		EditText rc = (EditText)rootView.findViewById(id);
		return rc;
		}
	
	/**
	 * Trimmed lengths are summed, so fields of only spaces count as empty and done discards the
	 * disc.
	 */
	private boolean hasAnyText()
		{
		int totalLength = 0;
		
		totalLength += findEditText(R.id.txtSideA).getText().toString().trim().length();
		totalLength += findEditText(R.id.txtSideB).getText().toString().trim().length();
		totalLength += findEditText(R.id.txtLocation).getText().toString().trim().length();
		totalLength += findEditText(R.id.txtSlot).getText().toString().trim().length();	
		
		return totalLength > 0;
		}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
		View rootView = inflater.inflate(R.layout.view_edit_disc, container, false);
		Button btnDelete = (Button)rootView.findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(new EditDiscClickListener(this));
		return rootView;
		}
	
	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater inflater)
		{
		menu.clear();
		// Id 1 matches onOptionsItemSelected; 6 combines the always-show and with-text action
		// flags.
		menu.add(0, 1, 0, R.string.done).setIcon(R.drawable.ic_action_done).setShowAsAction(6);
		super.onCreateOptionsMenu(menu, inflater);
		}	
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
		{
		switch (item.getItemId())
			{
			case 1:
				// an all-empty disc is discarded
				if (hasAnyText())
					{
					// Values are stored untrimmed even though the emptiness test trims them.
					disc.roomName = findEditText(R.id.txtSideA).getText().toString();
					disc.shelfName = findEditText(R.id.txtSideB).getText().toString();
					disc.shelf = findEditText(R.id.txtLocation).getText().toString();
					disc.slot = findEditText(R.id.txtSlot).getText().toString();
					
					listener.onDiscSelected(disc);
					}
				
				// The keyboard is hidden before popping so it does not stay over the list
				// underneath.
				AppContext.hideKeyboard(getActivity());
				getFragmentManager().popBackStack();
				return true;
			}
		
		return true;
		}
	

	public void confirmDelete()
		{
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		// Only the positive button's listener acts; Cancel passes null and simply closes the
		// dialog.
		alert.setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.delete_disc).setMessage(R.string.delete_this_disc_).setPositiveButton(R.string.delete, new EditDiscConfirmListener(this)).setNegativeButton(R.string.cancel,null).show();
		}
	
	
	/**
	 * Fills the fields from disc on the first start, so disc must be set before it is shown; a
	 * fragment the system recreated without it goes back.
	 */
	@Override
	public void onStart()
		{			
		// The disc is not kept when the system recreates the fragment, so there is nothing to edit.
		if (disc == null)
			{
			// super.onStart still runs on this path, since the framework requires the call even
			// when leaving at once.
			super.onStart();
			getFragmentManager().popBackStack();
			return;
			}
		
		// The fields are filled once, so a restart keeps the unsaved edits.
		if (!fieldsLoaded)
			{
			EditText txtSideA = (EditText)findEditText(R.id.txtSideA);
			txtSideA.setText(disc.roomName);
			
			EditText txtSideB = (EditText)findEditText(R.id.txtSideB);
			txtSideB.setText(disc.shelfName);
			
			EditText txtLocation = (EditText)findEditText(R.id.txtLocation);
			txtLocation.setText(disc.shelf);
			
			EditText txtSlot = (EditText)findEditText(R.id.txtSlot);
			txtSlot.setText(disc.slot);
			fieldsLoaded = true;
			}
		
		View root = getView();
		Button btnDelete = (Button)root.findViewById(R.id.btnDelete);
		// Re-applied on every start, since the button's visibility comes from the layout each time
		// the view is created.
		if (readOnly)
			btnDelete.setVisibility(View.GONE);
		
		setHasOptionsMenu(true);
		super.onStart();
		}
	}
