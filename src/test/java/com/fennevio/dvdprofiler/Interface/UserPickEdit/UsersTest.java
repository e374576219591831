/*
 * Robolectric tests for the user list activity in its Edit, WatchedBy and GiftFrom modes and for
 * the user editor it shows. userList starts ActivityUserList with the DisplayType ordinal and an
 * optional profile id, and addUser drives the editor with menu 2 to add and menu 0 for Done.
 * Results are read back from disk through savedUsers and lastGlobalChange rather than from the
 * screen. Contacts is a content provider that fillFromContact registers under the contacts
 * authority so that the editor's contact lookup has data to find.
 */
package com.fennevio.dvdprofiler.Interface.UserPickEdit;

import static com.fennevio.dvdprofiler.CollectionFixture.click;
import static com.fennevio.dvdprofiler.CollectionFixture.clickAlert;
import static com.fennevio.dvdprofiler.CollectionFixture.clickMenuItem;
import static com.fennevio.dvdprofiler.CollectionFixture.clickRow;
import static com.fennevio.dvdprofiler.CollectionFixture.latestAlert;
import static com.fennevio.dvdprofiler.CollectionFixture.noticeShown;
import static com.fennevio.dvdprofiler.CollectionFixture.shown;
import static com.fennevio.dvdprofiler.CollectionFixture.type;
import static com.fennevio.dvdprofiler.CollectionFixture.waitForTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennevio.dvdprofiler.CollectionFixture;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Interface.Personalize.ActivityPersonalize;
import com.fennevio.dvdprofiler.Model.DVD.DVDProfile;
import com.fennevio.dvdprofiler.Model.DVD.DVDUser;
import com.fennevio.dvdprofiler.Model.DVD.DVDUserManager;
import com.fennevio.dvdprofiler.Model.constants.ChangeType;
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

/** The user list in its modes and the user editor. */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {

	/** Opens the user list as Settings (Edit) or the profile view (with the profile id) does. */
	static FragmentActivity userList(DisplayType mode, String upc) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityUserList.class);
		// The mode travels as its ordinal, so the activity reads it back by the order of the
		// DisplayType constants.
		intent.putExtra("displayType", mode.ordinal());
		if (upc != null) intent.putExtra("upc", upc);
		// setup takes the activity through its start-up calls to resumed; waitForTasks then lets
		// the list load before the test reads it.
		FragmentActivity a = Robolectric.buildActivity(ActivityUserList.class, intent).setup().get();
		waitForTasks();
		return a;
	}

	/** In Edit mode: add (menu 2), the names, optionally "principal", Done. */
	static void addUser(FragmentActivity a, String first, String last, boolean principal) {
		clickMenuItem(a, 2);
		type(a, R.id.txtFirstName, first);
		type(a, R.id.txtLastName, last);
		if (principal) click(a, R.id.tbtnPrincipal);
		clickMenuItem(a, 0);
	}

	static String rows(FragmentActivity a) {
		ListView list = (ListView) a.findViewById(R.id.lvUsers);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Joins the adapter items' display names with ", ", so two users read "First Last,
			// First Last" in list order.
			names.append(i > 0 ? ", " : "").append(((DVDUser) list.getAdapter().getItem(i)).getDisplayName());
		}
		return names.toString();
	}

	static DVDUserManager savedUsers() throws Exception {
		DVDUserManager users = new DVDUserManager();
		// A new manager loaded from the users file shows what was saved, not what the screen
		// holds.
		users.loadFromFile(AppContext.getActiveDatabase().getUsersPath());
		return users;
	}

	static CollectionChange lastGlobalChange() throws Exception {
		ChangeLog2 log = new ChangeLog2();
		log.loadFromFile(AppContext.getActiveDatabase().getGlobalChangesPath());
		// Returns the newest global change; the log must hold at least one entry, or get fails on
		// index -1.
		return log.changes.get(log.changes.size() - 1);
	}

	/**
	 * Edit mode (from Settings): a user without a name is refused, one is added with phone,
	 * e-mail and flags, a rename onto a taken name is refused, a user is deleted.
	 */
	@Test
	public void editUsers() throws Exception {
		CollectionFixture.create();
		FragmentActivity a = userList(DisplayType.Edit, null);
		clickMenuItem(a, 2);
		// A new user has no delete button.
		assertEquals(View.GONE, a.findViewById(R.id.btnDeleteUser).getVisibility());
		// Done with empty names shows a notice and keeps the editor open.
		clickMenuItem(a, 0);
		assertTrue(noticeShown(a, a.getString(R.string.please_enter_a_name_for_this_user_)));
		assertTrue(shown(a) instanceof FragmentEditUser);
		type(a, R.id.txtFirstName, "Ann");
		type(a, R.id.txtLastName, "Lee");
		type(a, R.id.txtPhone, "555-0100");
		type(a, R.id.txtEmail, "ann@example.org");
		click(a, R.id.tbtnPrincipal);
		clickMenuItem(a, 0);
		addUser(a, "Bob", "Ray", false);
		assertEquals("Ann Lee, Bob Ray", rows(a));
		DVDUser ann = savedUsers().findUser("Ann", "Lee");
		assertEquals("555-0100", ann.phone);
		assertEquals("ann@example.org", ann.email);
		assertTrue(ann.mature);
		assertTrue(ann.isEdited);
		assertFalse(ann.isBlocked);

		// Row 1 is the second user. Renaming it to the first user's name in lower case is refused,
		// so names are compared without regard to case.
		clickRow(a, R.id.lvUsers, 1);
		type(a, R.id.txtFirstName, "ann");
		type(a, R.id.txtLastName, "lee");
		clickMenuItem(a, 0);
		assertTrue(noticeShown(a, a.getString(R.string.all_user_names_must_be_unique_)));
		// Back drops the refused edit, so row 1 is still the second user when it is opened for
		// deletion.
		a.onBackPressed();
		waitForTasks();
		clickRow(a, R.id.lvUsers, 1);
		click(a, R.id.btnDeleteUser);
		clickAlert(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Ann Lee", rows(a));
		assertEquals(1, savedUsers().users.size());
		CollectionChange removed = lastGlobalChange();
		// The deletion is logged globally with the removed user's old first name.
		assertEquals(GChangeType.GChangeTypeRemoveUser, removed.changeType);
		assertEquals("Bob", removed.oldFirstName);
		// Done on the list itself finishes the activity.
		clickMenuItem(a, 0);
		assertTrue(a.isFinishing());
	}

	/**
	 * WatchedBy mode (from a profile): users added in Edit mode, the principal ones
	 * auto-selected, notes and date set, Done logs the watch; renaming the user later renames
	 * the watcher in the profile's change log.
	 */
	@Test
	public void watchedByThenRename() throws Exception {
		CollectionFixture f = CollectionFixture.create();
		FragmentActivity a = userList(DisplayType.WatchedBy, f.ownedId);
		clickMenuItem(a, 1); // edit; back from the editor, the list is in WatchedBy mode again
		addUser(a, "Ann", "Lee", true);
		// Menu 1 is needed again because the list returned to WatchedBy mode after the first user
		// was saved.
		clickMenuItem(a, 1);
		addUser(a, "Bob", "Ray", false);
		assertEquals(View.VISIBLE, a.findViewById(R.id.pnlWatch).getVisibility());
		// Auto-select picks the principal users, so only the first user, added with principal on,
		// ends up in the watch.
		click(a, R.id.ibtnWatchAutoselect);
		click(a, R.id.ibtnWatchNotes);
		((EditText) shadowOf(latestAlert()).getView()).setText("Great");
		clickAlert(AlertDialog.BUTTON_POSITIVE);
		click(a, R.id.btnWatchDate);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2013, 0, 5);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		waitForTasks();
		assertEquals(AppContext.formatDateLong(AppContext.makeDate(2013, 0, 5)), ((TextView) a.findViewById(R.id.btnWatchDate)).getText().toString());
		clickMenuItem(a, 0);
		assertTrue(a.isFinishing());
		ChangeLog log = new ChangeLog();
		log.load(f.database().getChangeFilePath(f.ownedId));
		// The watch is the second entry of the profile's change log, and its keys hold the
		// watchers' first names.
		ChangeEntry watched = (ChangeEntry) log.changes.get(1);
		assertEquals(ChangeType.ChangeTypeAddWatchedBy, watched.type);
		assertEquals("[Ann]", watched.keys.toString());
		assertEquals("Great", watched.text);
		assertEquals(AppContext.makeDate(2013, 0, 5), watched.watchDate);

		a = userList(DisplayType.Edit, null);
		clickRow(a, R.id.lvUsers, 0);
		type(a, R.id.txtFirstName, "Anna");
		clickMenuItem(a, 0);
		assertEquals("Anna Lee, Bob Ray", rows(a));
		// Renaming a user logs a name change globally and rewrites the watcher key in the
		// profile's change log from [Ann] to [Anna].
		assertEquals(GChangeType.GChangeTypeChangeUserName, lastGlobalChange().changeType);
		log.load(f.database().getChangeFilePath(f.ownedId));
		assertEquals("[Anna]", ((ChangeEntry) log.changes.get(1)).keys.toString());
	}

	/** The contacts provider with one contact (id 7): Ann Lee, ann@example.org, 555-0100. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// A path starting with /contacts returns the one id, 7. Any other query takes the
			// contact id from args[0]: an id other than 7 gets an empty cursor, and for 7 the path
			// suffix selects the e-mail, the phone, or the first and last names in DATA2 and
			// DATA3.
			String path = uri.getPath();
			MatrixCursor c;
			if (path.startsWith("/contacts")) {
				c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID });
				c.addRow(new Object[] { "7" });
			} else if (!"7".equals(args[0])) {
				c = new MatrixCursor(new String[] { "data1" });
			} else if (path.endsWith("/emails")) {
				c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Email.DATA });
				c.addRow(new Object[] { "ann@example.org" });
			} else if (path.endsWith("/phones")) {
				c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
				c.addRow(new Object[] { "555-0100" });
			} else {
				c = new MatrixCursor(new String[] { ContactsContract.Data.DATA2, ContactsContract.Data.DATA3 });
				c.addRow(new Object[] { "Ann", "Lee" });
			}
			return c;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** The editor's "update from contacts" picks a contact and fills the fields from it. */
	@Test
	public void fillFromContact() throws Exception {
		CollectionFixture.create();
		// Registering under ContactsContract.AUTHORITY sends the editor's resolver queries to
		// Contacts.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		FragmentActivity a = userList(DisplayType.Edit, null);
		clickMenuItem(a, 2);
		click(a, R.id.btnUpdateFromContacts);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
		// Returns the contact URI ending in 7 as the picker's result, and the editor then queries
		// Contacts for that id.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		waitForTasks();
		assertEquals("Ann", ((EditText) a.findViewById(R.id.txtFirstName)).getText().toString());
		assertEquals("Lee", ((EditText) a.findViewById(R.id.txtLastName)).getText().toString());
		clickMenuItem(a, 0);
		// Phone and e-mail are not among the fields checked on screen, yet the user is saved with
		// them.
		DVDUser ann = savedUsers().findUser("Ann", "Lee");
		assertEquals("555-0100", ann.phone);
		assertEquals("ann@example.org", ann.email);
	}

	/**
	 * GiftFrom mode: personalize's gift toggle hides the price; the giver is picked
	 * from the user list (a user added there first) and kept with the profile.
	 */
	@Test
	public void giftFromInPersonalize() throws Exception {
		CollectionFixture f = CollectionFixture.create();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPersonalize.class);
		intent.putExtra("upc", f.ownedId);
		FragmentActivity a = Robolectric.buildActivity(ActivityPersonalize.class, intent).setup().get();
		waitForTasks();
		click(a, R.id.tbtnGift);
		// The gift toggle hides the purchase price and relabels the date caption to received_.
		assertEquals(View.GONE, a.findViewById(R.id.pnlPurchasePrice).getVisibility());
		assertEquals(a.getString(R.string.received_), ((TextView) a.findViewById(R.id.tvPurchasedReceived)).getText().toString());
		click(a, R.id.btnPurchPlaceOrGiver);
		// The giver button shows the user list inside the personalize activity.
		assertTrue(shown(a) instanceof FragmentUserList);
		clickMenuItem(a, 1);
		addUser(a, "Ann", "Lee", false);
		clickRow(a, R.id.lvUsers, 0);
		assertEquals("Ann Lee", ((TextView) a.findViewById(R.id.btnPurchPlaceOrGiver)).getText().toString());
		clickMenuItem(a, 0);
		clickAlert(AlertDialog.BUTTON_POSITIVE); // the beta dialog's OK closes personalize
		DVDProfile dvd = f.database().loadDvdRecord(f.ownedId, false);
		assertTrue(dvd.receivedAsGift);
		assertEquals("Ann\u00ffLee", dvd.giftFrom);
	}
}
