/*
 * Shows the active collection's categories as a list and handles the actions started from it:
 * opening a category, adding a title, updating the database and scanning a barcode. A scanned code
 * is looked up in the active database. The result leads to one of four paths: a not-found dialog
 * that offers to add it, a loan dialog, an ordered/wish-list dialog, or straight to the profile
 * view. handleBarcode stores the found profile id in AppContext.getInstance2().hashValue, and
 * openProfileView, returnFromLoan and personalizeToOwned read it back later, so it must be set
 * before onChoice runs. Edits are written through ChangeLog.recordChange, then the profile is
 * reloaded and saved, and a "scan another" prompt follows.
 */
package com.fennevio.dvdprofiler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.fennevio.dvdprofiler.Interface.AddToCollection.ActivityAddToCollection;
import com.fennevio.dvdprofiler.Interface.Connection.ActivityUpdateDatabase;
import com.fennevio.dvdprofiler.Interface.ProfileView.FragmentProfileView;
import com.fennevio.dvdprofiler.Model.Collection.CollectionCategory;
import com.fennevio.dvdprofiler.Model.DVD.DVDProfile;
import com.fennevio.dvdprofiler.Model.DVD.DVDUser;
import com.fennevio.dvdprofiler.Model.constants.ChangeType;
import com.fennevio.dvdprofiler.Model.constants.CollectionType;
import com.fennevio.dvdprofiler.Model.constants.ConnectionType;
import com.fennevio.dvdprofiler.Model.sync.ChangeEntry;
import com.fennevio.dvdprofiler.Model.sync.ChangeLog;
import com.fennevio.dvdprofiler.VisualComponents.RootListFragment;
import com.fennevio.dvdprofiler.dialogs.ChoiceListener;
import com.fennevio.dvdprofiler.dialogs.DialogIconChoices;
import com.fennevio.dvdprofiler.dialogs.IconChoice;
import com.fennevio.dvdprofiler.util.AppContext;

import java.util.ArrayList;
import java.util.Date;

public class FragmentCollectionCategoryList extends RootListFragment implements ChoiceListener
{
	/**
	 * Set only in onStart from the "CT" argument, just before the delayed CategoryRefreshRunnable
	 * is posted.
	 */
	CollectionType selectedType;
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		final ListView view = (ListView) inflater.inflate(R.layout.view_list_darkbg, container, false);
		getActivity().setTitle(R.string.app_name);
		return view;
	}
	
	public void openUpdateDatabase()
	{
		startActivity(new Intent(getActivity(), ActivityUpdateDatabase.class));
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		// A fresh adapter is built on every start, so the rows follow the active collection's
		// current categories and replace the empty adapter set in onActivityCreated.
		final CategoryListAdapter adapter = new CategoryListAdapter(this, getActivity());
		setListAdapter(adapter);
		
		for (int i = 0; i < AppContext.getActiveCollection().getCount(); i++)
		{
			final CollectionCategory category = AppContext.getActiveCollection().getCategoryAt(i);
			adapter.add(new CategoryItem(this, category.type));
		}
		
		final Bundle b = getArguments();
		if (b != null && b.containsKey("CT"))
		{
			// "CT" holds a CollectionType ordinal, as openCollectionList writes it; an ordinal
			// outside the enum would throw here.
			selectedType = CollectionType.values()[b.getInt("CT")];
			AppContext.logMessage("Autoselecting Collection Type: " + selectedType);
			// Removing the key makes the auto-selection happen once, so returning to this fragment
			// does not open the category again.
			b.remove("CT");
			Handler handler = new Handler();
			// Posting to the handler defers the refresh until after onStart has returned and the
			// adapter is in place.
			handler.postDelayed(new CategoryRefreshRunnable(this), 1);
		}
		
		setHasOptionsMenu(true);
	}
	
	/**
	 * The dialog ids 1 and 2 are the ones passed to DialogIconChoices.newInstance by
	 * showLoanDialog and showOwnedDialog, and "which" is the id of the picked IconChoice. Choice 2
	 * is the action and anything else views the entry; other dialog ids do nothing.
	 */
	@Override
	public void onChoice(final int dialog, final int which)
	{
		if (dialog == 1) // loaned
		{
			if (which == 2) // return from loan
				returnFromLoan();
			else
				openProfileView();
		}
		if (dialog == 2) // not owned
		{
			if (which == 2) // move to owned
				personalizeToOwned();
			else
				openProfileView();
		}
	}
	
	public boolean hasCamera()
	{
		return getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}
	
	final void startScanner()
	{
		// Scanning needs both a camera feature and AppContext.hasBackCamera(). When either is
		// missing, a toast is shown and no activity starts.
		if (hasCamera() && AppContext.hasBackCamera())
		{
			Intent intent = new Intent(getActivity(), ZBarScannerActivity.class);
			intent.putExtra("SCAN_MODES", new int[] { 12, 13 });
			// Request code 0 is the one onActivityResult checks for scanner results.
			startActivityForResult(intent, 0);
		}
		else
			AppContext.showToastRes(getActivity(), R.string.rear_facing_camera_unavailable);
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		AppContext.logMessage("got activity result " + resultCode + " for request " + requestCode);
		// Other request codes, and scans that are cancelled or return anything but RESULT_OK, are
		// ignored.
		switch (requestCode)
		{
			case 0: // Barcode scanning
				if (resultCode == Activity.RESULT_OK)
					handleBarcode(data.getStringExtra("SCAN_RESULT"));
				break;
		}
	}
	
	/**
	 * For example, "0123456789012" (13 digits, leading zero) becomes "123456789012" before
	 * validation. An invalid code only plays the second tone; a valid one plays the first tone and
	 * is then looked up.
	 */
	private void handleBarcode(final String barcode)
	{
		String barcode2 = barcode;
		
		AppContext.logMessage("Got barcode:" + barcode2);
		
		ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
		
		// a 13-digit code with a leading zero is treated as its 12-digit form
		if (barcode2.length() == 13 && barcode2.startsWith("0"))
			barcode2 = barcode2.substring(1);
		
		AppContext.logMessage("Now have barcode:" + barcode2);
		
		if (DVDProfile.isValidBarcode(barcode2))
		{
			AppContext.logMessage("is valid");
			
			toneGenerator.startTone(15, 40);
			
			DVDProfile dvd = null;
			AppContext.logMessage("FragmentCollectionCategory setting scannedDVD null");
			
			
			// The first lookup uses the barcode itself as the key and loads the record only when
			// it sits in some category.
			if (AppContext.getActiveDatabase().getCollectionType(barcode2) != CollectionType.CollectionTypeNone)
				dvd = AppContext.getActiveDatabase().loadDvdRecord(barcode2, false);
			
			if (dvd == null)
			{
				// The fallback resolves the barcode through findUpc2 and loads that profile in
				// full, as above, since its category and loan decide what follows.
				String checkProfileId2 = AppContext.getActiveDatabase().findUpc2(barcode2);
				if (AppContext.getActiveDatabase().getCollectionType(checkProfileId2) != CollectionType.CollectionTypeNone)
					dvd = AppContext.getActiveDatabase().loadDvdRecord(checkProfileId2, false);
			}
			
			if (dvd == null)
			{
				AppContext.logMessage("not here");
				showNotFoundDialog(barcode2);
			}
			else
			{
				// This id is the hand-off read by openProfileView, returnFromLoan and
				// personalizeToOwned after the dialogs close.
				AppContext.getInstance2().hashValue = dvd.profileId;
				
				// The loan check comes first, so a borrowed title that is also ordered or
				// wish-listed gets the loan dialog.
				if (dvd.isCurrentlyBorrowed())
				{
					AppContext.logMessage("FragmentCollectionCategory prompting to return");
					showLoanDialog(dvd);
				}
				else if (dvd.collectionType.equals(CollectionType.CollectionTypeOrdered) || dvd.collectionType.equals(CollectionType.CollectionTypeWishList))
					showOwnedDialog(dvd);
				else
					openProfileView();
			}
		}
		else
			toneGenerator.startTone(28);
	}
	
	private void showNotFoundDialog(final String barcode2)
	{
		// The Add button passes the scanned code to CategoryNameClickListener; Cancel just
		// dismisses.
		new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.upc_not_found_in_collection)
				.setMessage(R.string.add_to_your_collection_).setPositiveButton(R.string.add, new CategoryNameClickListener(this, barcode2))
				.setNegativeButton(R.string.cancel, null).show();
	}
	
	private void showLoanDialog(final DVDProfile dvd)
	{
		final String msgPart = String.format(AppContext.getString2(R.string.loaned_to_s), dvd.loanedTo);
		ArrayList<IconChoice> choices = new ArrayList<IconChoice>();
		choices.add(new IconChoice(AppContext.getString2(R.string.view_this_entry), R.drawable.glyph_ct_all, 1));
		choices.add(new IconChoice(AppContext.getString2(R.string.return_from_loan), R.drawable.glyph_loaned_loaned, 2));
		
		// Dialog id 1 routes the answer to the loaned branch of onChoice.
		DialogIconChoices dialog = DialogIconChoices.newInstance(this, 1, String.format("%s (%s)", dvd.formatTitle(), msgPart), choices);
		dialog.show(getActivity().getSupportFragmentManager(), "");
	}
	
	private void showOwnedDialog(final DVDProfile dvd)
	{
		String msgPart = "";
		
		// When no category matches, msgPart stays empty and the dialog title is the bare formatted
		// title.
		final CollectionCategory category = AppContext.getActiveCollection().findCategory(dvd.collectionType);
		
		if (category != null)
			msgPart = String.format(AppContext.getString2(R.string.currently_in_s), category.label);
		
		ArrayList<IconChoice> choices = new ArrayList<IconChoice>();
		choices.add(new IconChoice(AppContext.getString2(R.string.view_this_entry), R.drawable.glyph_ct_all, 1));
		choices.add(new IconChoice(AppContext.getString2(R.string.move_to_owned), R.drawable.glyph_ct_owned, 2));
		
		// Dialog id 2 routes the answer to the not-owned branch of onChoice.
		DialogIconChoices dialog = DialogIconChoices.newInstance(this, 2, (msgPart.length() > 0) ? String.format("%s (%s)", dvd.formatTitle(), msgPart) : dvd.formatTitle(), choices);
		dialog.show(getActivity().getSupportFragmentManager(), "");
	}
	
	private void openProfileView()
	{
		Bundle b = new Bundle();
		b.putString("UPC", AppContext.getInstance2().hashValue);
		
		FragmentProfileView pv = new FragmentProfileView();
		pv.setArguments(b);
		
		AppContext.replaceFragment(this, pv);
	}
	
	@Override
	public void onListItemClick(final ListView listView, final View v, final int position, final long id)
	{
		CategoryItem item = (CategoryItem) ((CategoryListAdapter) getListAdapter()).getItem(position);
		openCollectionList(item.collectionType);
	}
	
	public void openCollectionList(final CollectionType type)
	{
		Bundle b = new Bundle();
		b.putInt("CT", type.ordinal());
		
		FragmentCollectionList cl = new FragmentCollectionList();
		cl.setArguments(b);
		
		AppContext.replaceFragment(this, cl);
	}
	
	private void openAddDialog()
	{
		openAddToCollection(null);
	}
	
	/**
	 * The borrower's first and last name go in as a key/value pair. With no borrower, two empty
	 * strings keep keys and values the same length.
	 */
	private void returnFromLoan()
	{
		AppContext.logMessage("FragmentCollectionCategory returnfromloan");
		
		ChangeEntry entry = new ChangeEntry();
		entry.type = ChangeType.ChangeTypeReturnLoan;
		entry.watchDate = new Date();
		
		DVDProfile dvd = AppContext.getActiveDatabase().loadDvdRecord(AppContext.getInstance2().hashValue, false);
		
		DVDUser user = dvd.getCurrentBorrower();
		if (user != null)
		{
			entry.keys.add(user.firstName);
			entry.values.add(user.lastName);
		}
		else
		{
			entry.keys.add("");
			entry.values.add("");
		}
		
		ChangeLog.recordChange(entry, dvd.profileId);
		
		// The profile is read again after recordChange, and that copy, not the one loaded before
		// logging, is saved.
		DVDProfile newDvd = AppContext.getActiveDatabase().loadDvdRecord(dvd.profileId, false);
		AppContext.getActiveDatabase().saveDvd(newDvd, true, newDvd);
		
		showScanPrompt();
	}
	
	private void showScanPrompt()
	{
		new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.complete)
				.setMessage(R.string.scan_another_).setPositiveButton(R.string.yes, new CategoryListClickListener(this))
				.setNegativeButton(R.string.no, null).show();
	}
	
	/**
	 * Moves the stored profile into Owned. It keeps its purchase place and price, sets score to
	 * -1, and takes the first free number in Owned. The date is today when the purchase date is
	 * epoch or null, otherwise the purchase date.
	 */
	private void personalizeToOwned()
	{
		DVDProfile dvd = AppContext.getActiveDatabase().loadDvdRecord(AppContext.getInstance2().hashValue, false);
		ChangeEntry entry = new ChangeEntry();
		
		entry.type = ChangeType.ChangeTypePersonalize;
		entry.location = CollectionType.CollectionTypeOwned;
		
		entry.personalizedText = dvd.purchasePlace;
		entry.priceInfo = dvd.purchasePrice;
		
		entry.score = -1;
		entry.count = AppContext.getActiveDatabase().findFirstFreeNumber(CollectionType.CollectionTypeOwned, dvd.profileId);
		
		if (AppContext.isEpochOrNull(dvd.purchaseDate))
			entry.personalizationDate = AppContext.getToday();
		else
			entry.personalizationDate = dvd.purchaseDate;
		
		ChangeLog.recordChange(entry, dvd.profileId);
		
		DVDProfile newDvd = AppContext.getActiveDatabase().loadDvdRecord(dvd.profileId, false);
		AppContext.getActiveDatabase().saveDvd(newDvd, true, newDvd);
		
		// Counts are reloaded and the adapter notified so the category rows show the moved title's
		// new totals.
		AppContext.getActiveDatabase().loadCollectionCounts();
		
		((CategoryListAdapter) getListAdapter()).notifyDataSetChanged();
		
		showScanPrompt();
	}
	
	/**
	 * The "AddToCT" preference is chosen in this order: Owned if hasOwned is false, else Ordered
	 * if hasOrdered is false, else WishList if hasWishList is false, else the first category, else
	 * Owned. A null or empty upc starts the add screen without a "upc" extra.
	 */
	void openAddToCollection(final String upc)
	{
		if (!AppContext.getActiveCollection().hasOwned)
			AppContext.setPrefInt("AddToCT", CollectionType.CollectionTypeOwned.ordinal());
		
		else if (!AppContext.getActiveCollection().hasOrdered)
			AppContext.setPrefInt("AddToCT", CollectionType.CollectionTypeOrdered.ordinal());
		
		else if (!AppContext.getActiveCollection().hasWishList)
			AppContext.setPrefInt("AddToCT", CollectionType.CollectionTypeWishList.ordinal());
		
		else if (AppContext.getActiveCollection().categories.size() > 0)
			AppContext.setPrefInt("AddToCT", ((CollectionCategory) AppContext.getActiveCollection().categories.get(0)).type.ordinal());
		
		else
			AppContext.setPrefInt("AddToCT", CollectionType.CollectionTypeOwned.ordinal());

		
		Intent intent = new Intent(getActivity(), ActivityAddToCollection.class);
		if (!TextUtils.isEmpty(upc))
			intent.putExtra("upc", upc);
		startActivity(intent);
	}
	
	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
	{
		menu.clear(); // remove existing
		
		// Item ids 1, 2 and 3 are the ones onOptionsItemSelected switches on.
		menu.add(0, 1, 0, R.string.add_to_collection)
				.setIcon(R.drawable.glyph_add)
				.setShowAsAction(2);
		
		menu.add(0, 2, 0, R.string.update_collection)
				.setShowAsAction(0);
		
		// The scan item only appears when a camera exists, but startScanner also requires a rear
		// camera.
		if (hasCamera())
		{
			menu.add(0, 3, 0, R.string.scan_barcode)
					.setShowAsAction(0);
		}
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		switch (item.getItemId())
		{
			case 1 :
				openAddDialog();
				return true;
				
			case 2 :
				openUpdateDatabase();
				return true;
				
			case 3:
				startScanner();
				return true;
		}
		
		// Unknown ids return false so other handlers can take the item.
		return false;
	}
	
	
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		setListAdapter(new CategoryListAdapter(this, getActivity()));
		
		AppContext.logMessage("FragmentCollectionCategory onActivityCreated");
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// The flag is cleared before acting, so one database switch triggers at most one update
		// screen. Local-only connections skip it.
		if (AppContext.getInstance2().databaseSwitched)
		{
			AppContext.getInstance2().databaseSwitched = false;
			if (!AppContext.getActiveDatabase().connectionType.equals(ConnectionType.ConnectionTypeLocalOnly))
				openUpdateDatabase();
		}
	}
}
