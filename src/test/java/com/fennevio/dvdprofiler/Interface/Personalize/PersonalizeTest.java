/*
 * Exercises the personalize screen and the retailer list under Robolectric. Each test builds a
 * fresh collection fixture and opens ActivityPersonalize for one profile id. It edits through
 * clicks, typing and menu items, then finishes through done. Afterwards it reads back the profile
 * record, the per-profile and global change logs, the retailers file and raw database rows. The
 * retailer helpers add entries through the editor reached by menu item 1, and read the list back
 * as a comma-joined string of names.
 */
package com.fennevio.dvdprofiler.Interface.Personalize;

import static com.fennevio.dvdprofiler.CollectionFixture.click;
import static com.fennevio.dvdprofiler.CollectionFixture.clickAlert;
import static com.fennevio.dvdprofiler.CollectionFixture.clickDialogText;
import static com.fennevio.dvdprofiler.CollectionFixture.clickMenuItem;
import static com.fennevio.dvdprofiler.CollectionFixture.clickRow;
import static com.fennevio.dvdprofiler.CollectionFixture.latestAlert;
import static com.fennevio.dvdprofiler.CollectionFixture.shown;
import static com.fennevio.dvdprofiler.CollectionFixture.type;
import static com.fennevio.dvdprofiler.CollectionFixture.waitForTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.fennevio.dvdprofiler.CollectionFixture;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.SelectValuesItem;
import com.fennevio.dvdprofiler.Model.Collection.CollectionItemList;
import com.fennevio.dvdprofiler.Model.DVD.DVDProfile;
import com.fennevio.dvdprofiler.Model.DVD.Money;
import com.fennevio.dvdprofiler.Model.constants.ChangeType;
import com.fennevio.dvdprofiler.Model.constants.CollectionType;
import com.fennevio.dvdprofiler.Model.constants.CurrencyType;
import com.fennevio.dvdprofiler.Model.constants.GChangeType;
import com.fennevio.dvdprofiler.Model.sync.ChangeEntry;
import com.fennevio.dvdprofiler.Model.sync.ChangeLog;
import com.fennevio.dvdprofiler.Model.sync.ChangeLog2;
import com.fennevio.dvdprofiler.Model.sync.CollectionChange;
import com.fennevio.dvdprofiler.util.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Personalize a profile and the retailers. */
@RunWith(RobolectricTestRunner.class)
public class PersonalizeTest {

	/** Opens personalize for a collection profile, as the profile view's menu does. */
	static FragmentActivity personalize(String id) {
		// The profile is passed as the "upc" extra. setup runs the activity through create, start
		// and resume, and waitForTasks lets background loading fill the views before callers read
		// them.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPersonalize.class);
		intent.putExtra("upc", id);
		FragmentActivity a = Robolectric.buildActivity(ActivityPersonalize.class, intent).setup().get();
		waitForTasks();
		return a;
	}

	/** Done: the change is saved, then the beta dialog shows; its OK closes the screen. */
	static void done(FragmentActivity a) {
		// Menu item 0 is Done. The isFinishing checks before and after the alert fix the order:
		// the change is saved, the dialog shows, and only its positive button closes the screen.
		clickMenuItem(a, 0);
		assertEquals("Beta Expired", shadowOf(latestAlert()).getTitle());
		assertFalse(a.isFinishing());
		clickAlert(AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
	}

	static String text(FragmentActivity a, int id) {
		// Only for ids of Button views; any other view type fails the cast.
		return ((Button) a.findViewById(id)).getText().toString();
	}

	/**
	 * An owned profile's collection number (off shows "none", on again takes a typed one),
	 * purchase date, currency and price; the profile and its change log keep them.
	 */
	@Test
	public void personalizeAPurchase() throws Exception {
		CollectionFixture f = CollectionFixture.create();
		FragmentActivity a = personalize(f.ownedId);
		// The screen title is some prefix, then ": ", then the profile title, so only the ending
		// is compared.
		assertTrue(a.getTitle().toString().endsWith(": " + CollectionFixture.OWNED_TITLE));
		EditText number = (EditText) a.findViewById(R.id.editCollectionNumber);
		// The fixture's owned profile starts with collection number 1.
		assertEquals("1", number.getText().toString());
		click(a, R.id.tbtnCollectionNumber);
		assertEquals(a.getString(R.string._none_), number.getText().toString());
		assertFalse(number.isEnabled());
		click(a, R.id.tbtnCollectionNumber);
		assertTrue(number.isEnabled());
		type(a, R.id.editCollectionNumber, "7");

		click(a, R.id.btnPurchaseDate);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so 0 picks 31 January 2012. The expected text is made
		// with the app's own formatDateShort, so the check does not depend on the locale's date
		// format.
		date.updateDate(2012, 0, 31);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		waitForTasks();
		assertEquals(AppContext.formatDateShort(AppContext.makeDate(2012, 0, 31)), text(a, R.id.btnPurchaseDate));

		click(a, R.id.btnPurchPriceDenom);
		ListView currencies = (ListView) a.findViewById(android.R.id.list);
		// The euro row is found by matching its country-name label rather than a fixed position,
		// so the order of the currency list does not matter.
		int euro = 0;
		while (!Money.getCountryName(CurrencyType.dtEUR).equals(((SelectValuesItem) currencies.getAdapter().getItem(euro)).label)) euro++;
		clickRow(a, android.R.id.list, euro);
		assertTrue(shown(a) instanceof FragmentPersonalize);
		assertEquals(Money.getCurrencySymbol(CurrencyType.dtEUR), text(a, R.id.btnPurchPriceDenom));
		// The amount is typed as text; after saving, getFormattedAmount gives back "24.50" with
		// two decimals.
		type(a, R.id.editPurchPriceAmount, "24.50");
		done(a);

		DVDProfile dvd = f.database().loadDvdRecord(f.ownedId, false);
		assertEquals(7, dvd.collectionNumber);
		assertEquals(AppContext.makeDate(2012, 0, 31), dvd.purchaseDate);
		assertEquals(CurrencyType.dtEUR, dvd.purchasePrice.currency);
		assertEquals("24.50", dvd.purchasePrice.getFormattedAmount());
		// Each profile has its own change file. Its first entry is a personalize change whose
		// count matches the new collection number, 7.
		ChangeLog log = new ChangeLog();
		log.load(f.database().getChangeFilePath(f.ownedId));
		ChangeEntry entry = (ChangeEntry) log.changes.get(0);
		assertEquals(ChangeType.ChangeTypePersonalize, entry.type);
		assertEquals(7, entry.count);
		// The chosen currency is remembered as the enum ordinal under this preference; -1 means
		// nothing was stored.
		assertEquals(CurrencyType.dtEUR.ordinal(), AppContext.getPrefInt("LastUsedDenomination", -1));
	}

	/** An ordered profile moved to the wish list with a priority; the category totals follow. */
	@Test
	public void moveToWishListWithPriority() {
		CollectionFixture f = CollectionFixture.create();
		FragmentActivity a = personalize(f.orderedId);
		click(a, R.id.btnMoveDestination);
		clickDialogText("Wish list");
		// The priority panel shows only once Wish list is the destination.
		assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.pnlWishPriority).getVisibility());
		click(a, R.id.btnWishPriority);
		clickDialogText(DVDProfile.getWantLabel(4));
		assertEquals(DVDProfile.getWantLabel(4), text(a, R.id.btnWishPriority));
		done(a);
		DVDProfile dvd = f.database().loadDvdRecord(f.orderedId, false);
		assertEquals(CollectionType.CollectionTypeWishList, dvd.collectionType);
		assertEquals(4, dvd.wishPriority);
		// Moving the one ordered profile gives wish list 2 and ordered 0, so the fixture already
		// held one wish-list profile and no other ordered one.
		assertEquals(2, f.database().getCollectionCount(CollectionType.CollectionTypeWishList));
		assertEquals(0, f.database().getCollectionCount(CollectionType.CollectionTypeOrdered));
	}

	static String retailers(FragmentActivity a) {
		// Joins the item names with ", ". An empty list gives "", which the retailers test expects
		// before anything is added.
		ListView list = (ListView) a.findViewById(R.id.lvRetailers);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.append(i > 0 ? ", " : "").append(((com.fennevio.dvdprofiler.Model.Collection.CollectionItem) list.getAdapter().getItem(i)).name);
		}
		return names.toString();
	}

	/** Add (menu 1) a retailer in the editor; its Done saves, shows the beta dialog and goes back. */
	static void addRetailer(FragmentActivity a, String name, int type) {
		// On the list, menu item 1 opens the editor for a new retailer, with no delete button. In
		// the editor the same item 1 saves, and type is the id of the local or online button.
		clickMenuItem(a, 1);
		assertEquals(android.view.View.GONE, a.findViewById(R.id.btnDelete).getVisibility());
		type(a, R.id.txtName, name);
		click(a, type);
		clickMenuItem(a, 1);
		assertEquals("Beta Expired", shadowOf(latestAlert()).getTitle());
		assertTrue(shown(a) instanceof FragmentRetailerList);
	}

	/**
	 * Retailers are added (local, online), filtered by type and by a name search, picked as
	 * the purchase place, renamed (the profiles bought there follow, the change is logged) and
	 * deleted.
	 */
	@Test
	public void retailers() throws Exception {
		CollectionFixture f = CollectionFixture.create();
		FragmentActivity a = personalize(f.ownedId);
		click(a, R.id.btnPurchPlaceOrGiver);
		// No retailers exist in a fresh fixture.
		assertEquals("", retailers(a));
		addRetailer(a, "Corner Shop", R.id.btnLocal);
		addRetailer(a, "Web Store", R.id.btnOnline);
		assertEquals("Corner Shop, Web Store", retailers(a));
		// The online filter leaves only Web Store, and Both shows all types again before the
		// search.
		click(a, R.id.btnOnline);
		assertEquals("Web Store", retailers(a));
		click(a, R.id.btnBoth);
		// "sh" matches the "Sh" of Corner Shop, so the name search ignores case; Web Store has no
		// match.
		type(a, R.id.editSearch, "sh");
		assertEquals("Corner Shop", retailers(a));
		// Clearing the search restores both rows, with Corner Shop at row 0.
		type(a, R.id.editSearch, "");
		clickRow(a, R.id.lvRetailers, 0);
		// Back returns to personalize carrying the picked retailer as the purchase place.
		a.onBackPressed();
		waitForTasks();
		assertEquals("Corner Shop", text(a, R.id.btnPurchPlaceOrGiver));
		done(a);
		// placeOf reads the stored row, so this shows the place reached the database.
		assertEquals("Corner Shop", placeOf(f, f.ownedId));

		a = personalize(f.ownedId);
		click(a, R.id.btnPurchPlaceOrGiver);
		// In edit mode a row tap opens the editor filled with that retailer instead of picking it.
		clickMenuItem(a, 3); // edit: a tap opens the editor
		clickRow(a, R.id.lvRetailers, 0);
		assertEquals("Corner Shop", ((EditText) a.findViewById(R.id.txtName)).getText().toString());
		type(a, R.id.txtName, "Corner Books");
		clickMenuItem(a, 1);
		assertEquals("Corner Books, Web Store", retailers(a));
		// The rename also rewrites the purchase place of profiles bought there.
		assertEquals("Corner Books", placeOf(f, f.ownedId));
		ChangeLog2 log = new ChangeLog2(); // Global.chg as saved
		log.loadFromFile(f.database().getGlobalChangesPath());
		// The rename is the last global change. Its old name is in retailerName and its new name
		// in retailerStreet.
		CollectionChange change = log.changes.get(log.changes.size() - 1);
		assertEquals(GChangeType.GChangeTypeEditRetailer, change.changeType);
		assertEquals("Corner Shop", change.retailerName);
		assertEquals("Corner Books", change.retailerStreet);

		// Row 1 is Web Store. Deleting it after the confirmation returns to personalize and leaves
		// one entry in the retailers file.
		clickRow(a, R.id.lvRetailers, 1);
		click(a, R.id.btnDelete);
		clickAlert(AlertDialog.BUTTON_POSITIVE);
		assertTrue(shown(a) instanceof FragmentPersonalize);
		CollectionItemList saved = new CollectionItemList();
		saved.loadFromFile(f.database().getRetailersPath());
		assertEquals(1, saved.entries.size());
		assertEquals("Corner Books", saved.entries.get(0).name);
	}

	static String placeOf(CollectionFixture f, String id) {
		// A parameterized query on the profile id. moveToFirst assumes the row exists, column 0 is
		// the only column selected, and the cursor is closed before the value is returned.
		Cursor c = f.database().getDatabase().rawQuery("SELECT ZPurchasePlace FROM ZDVD WHERE ZUPC=?", new String[] { id });
		c.moveToFirst();
		String place = c.getString(0);
		c.close();
		return place;
	}
}
