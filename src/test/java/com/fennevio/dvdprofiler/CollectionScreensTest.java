/*
 * Robolectric tests drive ActivityMain through the category list, barcode-scan lookups, the
 * collection list and its sort, display and search action modes. Each test starts from
 * CollectionFixture's collection, whose category rows show one owned, one ordered and one
 * wish-list profile. Assertions check adapter rows, started intents, dialog texts and stored
 * preferences. The static helpers are public or package-level so other tests can reuse them. They
 * build rows through the adapter's getView, tap action-mode items by invoking the wrapped native
 * item, and imitate the scanner by handing back a result while main is paused. Most UI steps are
 * followed by waitForTasks so background work finishes before anything is asserted.
 */
package com.fennevio.dvdprofiler;

import static com.fennevio.dvdprofiler.CollectionFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.fennevio.dvdprofiler.Interface.AddToCollection.ActivityAddProfileView;
import com.fennevio.dvdprofiler.Interface.AddToCollection.ActivityAddToCollection;
import com.fennevio.dvdprofiler.Interface.Connection.ActivityUpdateDatabase;
import com.fennevio.dvdprofiler.Interface.Connection.WiFiSyncTest;
import com.fennevio.dvdprofiler.Interface.Filters.ActivityFilters;
import com.fennevio.dvdprofiler.Interface.Personalize.ActivityPersonalize;
import com.fennevio.dvdprofiler.Interface.ProfileView.FragmentProfileView;
import com.fennevio.dvdprofiler.Interface.UserPickEdit.ActivityUserList;
import com.fennevio.dvdprofiler.Model.Collection.CollectionListEntry;
import com.fennevio.dvdprofiler.Model.DVD.DVDProfile;
import com.fennevio.dvdprofiler.Model.constants.CollectionType;
import com.fennevio.dvdprofiler.Model.constants.ListDisplay;
import com.fennevio.dvdprofiler.Model.constants.ListDisplaySubtextContent;
import com.fennevio.dvdprofiler.Model.constants.SortOrder;
import com.fennevio.dvdprofiler.util.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.desktop.DesktopStandIn;
import standin.online.OnlineServiceStandIn;

/** The collection screens: category list, scan lookup, collection list and its modes. */
@RunWith(RobolectricTestRunner.class)
public class CollectionScreensTest {

	/**
	 * A fresh directory tree for each test, holding the data of the online and desktop services;
	 * JUnit deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Categories with totals and new releases; Add, Update and a category tap. */
	@Test
	public void categoryList() throws Exception {
		// The fixture's main screen shows the category list, with three profiles in total and one
		// in each of Owned, Ordered and Wish list.
		CollectionFixture f = create();
		ActivityMain a = f.main.get();
		// The info format takes the total, then the count of new releases, so the All row is built
		// as format(info, 3, 0).
		String info = a.getString(R.string._1_d_total_2_d_new_releases);
		assertEquals(Arrays.asList("All " + String.format(info, 3, 0), "Owned " + String.format(info, 1, 0),
				"Ordered " + String.format(info, 1, 0), "Wish list " + String.format(info, 1, 0)), categoryRows(a));
		DVDProfile released = new DVDProfile();
		released.profileId = "036000291452.1";
		released.title = "Delta Film";
		// A release date of today makes the profile count as a new release. The rows then switch
		// to the singular resource, which takes only the total: All becomes 4 and Owned becomes 2
		// once it is added as Owned.
		released.releaseDate = AppContext.getToday();
		addOnlineProfile(f, folder.newFolder(), released);
		String one = a.getString(R.string._d_total_1_new_release);
		// Only the first two rows change; Ordered and Wish list keep their earlier text.
		assertEquals(Arrays.asList("All " + String.format(one, 4), "Owned " + String.format(one, 2)), categoryRows(a).subList(0, 2));

		// Menu item 1 (Add) also records Owned as the AddToCT preference before starting the add
		// screen.
		assertTrue(clickMenuItem(a, 1));
		// getNextStartedActivity consumes the intent, so each check sees only the activity started
		// by the click just before it.
		assertEquals(ActivityAddToCollection.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(CollectionType.CollectionTypeOwned.ordinal(), AppContext.getPrefInt("AddToCT", -1));
		assertTrue(clickMenuItem(a, 2));
		assertEquals(ActivityUpdateDatabase.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// Row 2 is Ordered. Row 0 of the opened list is a letter header, so subList(1, 3) holds
		// the one title and the count row.
		FragmentCollectionList list = openCategory(a, 2);
		assertEquals(Arrays.asList(ORDERED_TITLE, "1 entry"), rows(list).subList(1, 3));
		assertEquals("Ordered", a.getTitle().toString());
	}

	/** A scanned code opens its profile, offers Move to owned, or offers to add it; a bad code does nothing. */
	@Test
	public void scanLookup() {
		CollectionFixture f = create();
		ActivityMain a = f.main.get();
		// Without a back-facing camera the scanner is not started at all, as scanWithoutRearCamera
		// shows.
		withBackCamera();

		// An exact UPC match opens the profile view, with the profile id passed in the "UPC"
		// argument.
		scan(f.main, OWNED_UPC);
		assertTrue(shown(a) instanceof FragmentProfileView);
		assertEquals(f.ownedId, shown(a).getArguments().getString("UPC"));
		// Popping back to the category list lets the next scan start from the same screen;
		// waitForTasks runs the queued pop.
		a.getSupportFragmentManager().popBackStack();
		waitForTasks();

		// The ordered profile's id carries its locality (".1"): found through the inexact lookup.
		scan(f.main, ORDERED_UPC);
		// The dialog's first text is its title: the profile title followed by its current
		// category.
		assertEquals(ORDERED_TITLE + " (Currently in Ordered)", dialogTexts().get(0));
		clickDialogText(a.getString(R.string.move_to_owned));
		DVDProfile moved = f.database().loadDvdRecord(f.orderedId, false);
		assertEquals(CollectionType.CollectionTypeOwned, moved.collectionType);
		// Moving assigns a new collection number, which must be above 1.
		assertTrue(moved.collectionNumber > 1);
		assertEquals(a.getString(R.string.scan_another_), shadowOf(latestAlert()).getMessage().toString());
		// Declining another scan leaves the category list in place, and its Owned row now counts
		// 2.
		clickAlert(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Owned " + String.format(a.getString(R.string._1_d_total_2_d_new_releases), 2, 0), categoryRows(a).get(1));

		// A valid code that is not in the collection offers to add it. OK starts the add screen
		// with the code in the "upc" extra.
		scan(f.main, "036000291452");
		assertEquals(a.getString(R.string.upc_not_found_in_collection), shadowOf(latestAlert()).getTitle().toString());
		clickAlert(AlertDialog.BUTTON_POSITIVE);
		Intent add = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityAddToCollection.class.getName(), add.getComponent().getClassName());
		assertEquals("036000291452", add.getStringExtra("upc"));

		// The dialog shown last before the scan. An identity comparison proves the bad code opened
		// no dialog of its own.
		android.app.Dialog before = ShadowDialog.getLatestDialog();
		scan(f.main, "036000291453"); // wrong check digit
		assertTrue(ShadowDialog.getLatestDialog() == before);
		assertTrue(shown(a) instanceof FragmentCollectionCategoryList);
	}

	/** Scanning a loaned profile offers Return from loan, then another scan. */
	@Test
	public void scanReturnsLoan() {
		CollectionFixture f = create();
		ActivityMain a = f.main.get();
		loanOwnedProfileToAnn(f);
		// Flag 1 is POP_BACK_STACK_INCLUSIVE, so every fragment opened while lending is popped and
		// the category list is shown again.
		a.getSupportFragmentManager().popBackStack(null, 1);
		waitForTasks();
		assertEquals("Ann Lee", f.database().loadDvd(f.ownedId).loanedTo);

		withBackCamera();
		scan(f.main, OWNED_UPC);
		assertEquals(OWNED_TITLE + " (" + String.format(a.getString(R.string.loaned_to_s), "Ann Lee") + ")", dialogTexts().get(0));
		clickDialogText(a.getString(R.string.return_from_loan));
		// Returning clears the borrowed state and sets loanedTo to an empty string, not null.
		assertFalse(f.database().loadDvdRecord(f.ownedId, false).isCurrentlyBorrowed());
		assertEquals("", f.database().loadDvd(f.ownedId).loanedTo);
		// The positive button of the scan-another prompt launches the scanner again, for a result.
		clickAlert(AlertDialog.BUTTON_POSITIVE);
		assertEquals(ZBarScannerActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	/** With a camera feature but no rear camera the scanner doesn't start. */
	@Test
	public void scanWithoutRearCamera() {
		CollectionFixture f = create();
		// The camera feature is set, but no ShadowCamera info is added, so no back-facing camera
		// is found.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		assertTrue(clickMenuItem(f.main.get(), 3));
		assertNull(shadowOf(f.main.get()).getNextStartedActivity());
		// The notice is found by collecting every non-empty TextView under the content view.
		assertTrue(texts(f.main.get().findViewById(android.R.id.content)).contains(f.main.get().getString(R.string.rear_facing_camera_unavailable)));
	}

	/** Group headers and the count row, the details and thumbnail layouts, a tap opens the profile. */
	@Test
	public void collectionList() {
		CollectionFixture f = create();
		ActivityMain a = f.main.get();
		FragmentCollectionList list = openCategory(a, 0);
		// Rows are grouped under first-letter headers in title order, and a count row ends the
		// list. Row 1 of the default layout shows the media type as its details.
		assertEquals(Arrays.asList("A", OWNED_TITLE, "B", WISH_TITLE, "G", ORDERED_TITLE, "3 entries"), rows(list));
		assertEquals("DVD", text(row(list, 1), R.id.row_details));

		// Menu item 2 opens the display action mode; item 0/2 selects the details layout.
		clickMenuItem(a, 2);
		pick(list, 0, 2);
		View owned = row(list, 1);
		assertEquals(OWNED_TITLE, text(owned, R.id.row_title));
		// The details row shows the UPC split by dashes. The Contents button is hidden for a
		// profile that is not a box set.
		assertEquals("012345-678905", text(owned, R.id.row_upc));
		assertEquals(View.GONE, owned.findViewById(R.id.row_btnBoxSetContents).getVisibility());

		clickMenuItem(a, 2);
		pick(list, 0, 3);
		assertEquals(View.VISIBLE, list.thumbnailGrid.getVisibility());
		// In thumbnail mode rows() reports each cell's entry name, which is the profile id.
		// Headers and the count row are absent.
		assertEquals(Arrays.asList(f.ownedId, f.wishId, f.orderedId), rows(list));

		clickGrid(list, 2);
		assertTrue(shown(a) instanceof FragmentProfileView);
		assertEquals(f.orderedId, shown(a).getArguments().getString("UPC"));
	}

	/** A box set is listed without its contents; its Contents button lists them. */
	@Test
	public void boxSetContents() throws Exception {
		// The parent lists its children by id, and each child names "111" as its boxSetParent.
		// Category 1 (Owned) then shows only the parent, as a single entry.
		DVDProfile set = owned("111", "Box Set");
		set.boxSetChildren.addAll(Arrays.asList("222", "333"));
		DVDProfile one = owned("222", "Disc One"), two = owned("333", "Disc Two");
		one.boxSetParent = two.boxSetParent = "111";
		ActivityMain a = desktopCollection(folder.newFolder("Den PC"), set, one, two).get();
		FragmentCollectionList list = openCategory(a, 1);
		assertEquals(Arrays.asList("Box Set", "1 entry"), rows(list).subList(1, 3));
		clickMenuItem(a, 2);
		pick(list, 0, 2);
		View contents = row(list, 1).findViewById(R.id.row_btnBoxSetContents);
		assertEquals(View.VISIBLE, contents.getVisibility());
		// The Contents button opens a nested list with the parent's id as parentUPC and the
		// parent's title as the screen title.
		contents.performClick();
		waitForTasks();
		FragmentCollectionList box = (FragmentCollectionList) shown(a);
		assertEquals("111", box.getArguments().getString("parentUPC"));
		assertEquals("Box Set", a.getTitle().toString());
		assertEquals(Arrays.asList("D", "Disc One", "Disc Two", "2 entries"), rows(box));
	}

	/** Sort fields and direction regroup the list; a category keeps its sort across a restart. */
	@Test
	public void sortMode() {
		CollectionFixture f = create();
		FragmentCollectionList list = openCategory(f.main.get(), 0);
		// Menu item 1 is the sort mode. In group 1 the item id is the SortOrder ordinal; picking
		// one closes the action mode.
		assertTrue(clickMenuItem(f.main.get(), 1));
		pick(list, 1, SortOrder.ByPurchaseDate.ordinal());
		assertEquals(SortOrder.ByPurchaseDate, list.sortOrder);
		assertNull(list.actionMode);
		// Purchase-date sorting groups rows under headers that start with "Purchased ".
		assertTrue(rows(list).get(0).startsWith("Purchased "));

		clickMenuItem(f.main.get(), 1);
		pick(list, 1, SortOrder.ByTitle.ordinal());
		clickMenuItem(f.main.get(), 1);
		// Group 2, item 0 flips the direction, so the titles now run in descending order: G, B, A.
		pick(list, 2, 0);
		assertEquals(Arrays.asList("G", ORDERED_TITLE, "B", WISH_TITLE, "A", OWNED_TITLE, "3 entries"), rows(list));

		// reset and startMain rebuild the activity from stored state. The same reversed order
		// shows that the category's sort was persisted.
		reset();
		ActivityMain again = startMain().get();
		assertEquals(Arrays.asList("G", ORDERED_TITLE, "B", WISH_TITLE, "A", OWNED_TITLE, "3 entries"), rows(openCategory(again, 0)));
	}

	/** The display mode switches layouts; the subtext can be title only or a chosen content. */
	@Test
	public void displayMode() {
		CollectionFixture f = create();
		ActivityMain a = f.main.get();
		// Category 1 is Owned, so row 1 is the owned profile under its header.
		FragmentCollectionList list = openCategory(a, 1);
		clickMenuItem(a, 2);
		pick(list, 0, 2);
		assertEquals(ListDisplay.ListDisplayDetails, list.displayMode);
		assertEquals(OWNED_TITLE, text(row(list, 1), R.id.row_title));
		clickMenuItem(a, 2);
		pick(list, 0, 3);
		// The thumbnail layout hides the list view; the grid takes its place.
		assertEquals(View.GONE, list.listView.getVisibility());
		clickMenuItem(a, 2);
		pick(list, 0, 1);
		assertEquals(ListDisplay.ListDisplaySimple, list.displayMode);
		assertEquals(ListDisplay.ListDisplaySimple.ordinal(), AppContext.getPrefInt("CLListDisplay", -1));

		clickMenuItem(a, 2);
		// Item 0/5 is title only, which hides the details view. Item 0/6 asks for a subtext
		// content through an alert list indexed by ListDisplaySubtextContent ordinal.
		pick(list, 0, 5);
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.row_details).getVisibility());
		pick(list, 0, 6);
		shadowOf(latestAlert()).clickOnItem(ListDisplaySubtextContent.ListDisplaySubtextContentPurchaseDate.ordinal());
		waitForTasks();
		// The owned profile's purchase date renders as today's date in short form.
		assertEquals(AppContext.formatDateShort(AppContext.getToday()), text(row(list, 1), R.id.row_details));
		assertEquals(ListDisplaySubtextContent.ListDisplaySubtextContentPurchaseDate.ordinal(), AppContext.getPrefInt("CLSubtextContentType", -1));
	}

	/** The live title search; More opens the filter editor, whose filters then apply to the list. */
	@Test
	public void searchMode() {
		CollectionFixture f = create();
		ActivityMain a = f.main.get();
		FragmentCollectionList list = openCategory(a, 0);
		// In the collection list, menu item 3 starts search mode; in the category list the same id
		// starts the scanner.
		assertTrue(clickMenuItem(a, 3));
		((EditText) find(list.actionMode.getMenu(), 0, 3).getActionView()).setText("be");
		waitForTasks();
		// Filtering is live: "be" matches only the wish-list title, so its header, the title and
		// "1 entry" remain.
		assertEquals(Arrays.asList("B", WISH_TITLE, "1 entry"), rows(list));
		((EditText) find(list.actionMode.getMenu(), 0, 3).getActionView()).setText("");
		waitForTasks();

		// Item 1/3 is More. Main is paused and stopped by hand, as Android would do when the
		// filter editor covers it.
		pick(list, 1, 3);
		f.main.pause().stop();
		ActivityController<ActivityFilters> filters = follow(a, ActivityFilters.class);
		// The editor opens the file of the active filters, whose path is passed as the fileName
		// extra.
		assertEquals(AppContext.getActiveFiltersPath(), filters.getIntent().getStringExtra("fileName"));
		Activity fa = filters.get();
		clickRow(fa, android.R.id.list, 0);
		type(fa, R.id.editValue, "Gam");
		clickMenuItem(fa, 0);
		clickMenuItem(fa, 1);
		assertTrue(fa.isFinishing());
		filters.pause().stop().destroy();
		returnTo(f.main);
		// After resuming, the list applies the saved filter, keeping only the title that matches
		// "Gam".
		assertEquals(Arrays.asList("G", ORDERED_TITLE, "1 entry"), rows(list));

		// Leaving search mode runs the beta check, which stays in force.
		list.actionMode.finish();
		waitForTasks();
		assertEquals("Beta Expired", shadowOf(latestAlert()).getTitle().toString());
		clickAlert(AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
	}

	/**
	 * Reads whichever ListFragment is shown. Each row is built with a null convertView and read as
	 * name and info joined by one space.
	 */
	static List<String> categoryRows(ActivityMain a) {
		AbsListView list = ((ListFragment) shown(a)).getListView();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.row_category_name) + " " + text(row, R.id.row_category_info));
		}
		return rows;
	}

	/**
	 * Returns the fragment that is shown after the tap; the caller needs a category list on
	 * screen.
	 */
	static FragmentCollectionList openCategory(ActivityMain a, int row) {
		clickRow(((ListFragment) shown(a)).getListView(), row);
		return (FragmentCollectionList) shown(a);
	}

	static AbsListView shownList(FragmentCollectionList list) {
		// The thumbnail layout uses the grid, and every other display mode uses the list view.
		return list.displayMode == ListDisplay.ListDisplayThumbnails ? list.thumbnailGrid : list.listView;
	}

	/**
	 * A new view is built on each call, so it reflects the list's current mode and data.
	 */
	public static View row(FragmentCollectionList list, int position) {
		AbsListView view = shownList(list);
		return view.getAdapter().getView(position, null, view);
	}

	/** Headers and the count row by their text, profiles by their title (grid cells by their id). */
	public static List<String> rows(FragmentCollectionList list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < shownList(list).getAdapter().getCount(); i++) {
			CollectionListEntry entry = (CollectionListEntry) shownList(list).getAdapter().getItem(i);
			boolean grid = list.displayMode == ListDisplay.ListDisplayThumbnails;
			// Entries with selected set, and every grid cell, are reported by their entry name.
			// Any other row is reported by its rendered title.
			rows.add(entry.selected || grid ? entry.name : text(row(list, i), R.id.row_title));
		}
		return rows;
	}

	static void clickGrid(FragmentCollectionList list, int position) {
		// The grid's item id is the position itself; the click goes through the normal item-click
		// listener.
		list.thumbnailGrid.performItemClick(row(list, position), position, position);
		waitForTasks();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps the item of the open action mode with this group and id (sub-menu items included). */
	static void pick(FragmentCollectionList list, int group, int id) {
		MenuItem item = find(list.actionMode.getMenu(), group, id);
		assertTrue("no action item " + group + "/" + id, item != null);
		// The ActionBarSherlock item wraps a native item in mNativeItem. Invoking that item runs
		// the same handler as a real tap, which the wrapper does not expose.
		Object nativeItem = ReflectionHelpers.getField(item, "mNativeItem");
		ReflectionHelpers.callInstanceMethod(nativeItem, "invoke");
		waitForTasks();
	}

	/**
	 * Searches depth-first and returns the first leaf matching both group and id; an item that has
	 * a sub-menu never matches itself. Returns null when nothing matches.
	 */
	static MenuItem find(Menu menu, int group, int id) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.hasSubMenu() && find(item.getSubMenu(), group, id) != null) return find(item.getSubMenu(), group, id);
			if (!item.hasSubMenu() && item.getGroupId() == group && item.getItemId() == id) return item;
		}
		return null;
	}

	public static void withBackCamera() {
		// Both the feature flag and a back-facing CameraInfo registered at id 0 are needed before
		// the app will start the scanner.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, info);
	}

	/** Menu Scan, then the scanner stand-in hands back the code as a read would (main paused meanwhile). */
	public static void scan(ActivityController<ActivityMain> main, String code) {
		ActivityMain a = main.get();
		while (shadowOf(a).getNextStartedActivityForResult() != null) ; // earlier ones
		assertTrue(clickMenuItem(a, 3));
		Intent scanner = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(ZBarScannerActivity.class.getName(), scanner.getComponent().getClassName());
		assertTrue(Arrays.equals(new int[] { 12, 13 }, scanner.getIntArrayExtra("SCAN_MODES")));
		// The result arrives while main is paused and is then resumed, matching the usual order
		// when a launched activity returns.
		main.pause();
		shadowOf(a).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
		main.resume();
		waitForTasks();
	}

	/** The texts of the latest dialog (a DialogIconChoices: its title first). */
	static List<String> dialogTexts() {
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/**
	 * Gathers texts depth-first, parents before children. Buttons are included because Button
	 * extends TextView.
	 */
	static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View v, List<String> texts) {
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), texts);
	}

	/**
	 * Adds a catalog profile of the online-service stand-in as Owned: menu Add → UPC search (the
	 * default locality) → its profile → Add to collection → personalize, whose Done saves it before
	 * the beta check's dialog, which stays.
	 */
	public static void addOnlineProfile(CollectionFixture f, File dir, DVDProfile profile) throws Exception {
		// The service's URL is stored as ServiceUrl so the app sends its requests there; the
		// finally block stops the service even when a step fails.
		OnlineServiceStandIn service = OnlineServiceStandIn.start(0, dir);
		try {
			AppContext.setPrefString("ServiceUrl", service.getUrl());
			service.addProfile(profile, null, null);
			assertTrue(clickMenuItem(f.main.get(), 1));
			// Each screen is paused and stopped before follow picks up the activity it started, as
			// would happen on a device.
			f.main.pause().stop();
			ActivityController<ActivityAddToCollection> add = follow(f.main.get(), ActivityAddToCollection.class);
			clickRow(add.get(), android.R.id.list, 0);
			// The first 12 characters drop the locality suffix, so "036000291452.1" is searched as
			// "036000291452".
			type(add.get(), R.id.txtUPC, profile.profileId.substring(0, 12));
			click(add.get(), R.id.btnSearch);
			clickRow(add.get(), R.id.lvResults, 0);
			add.pause().stop();
			ActivityController<ActivityAddProfileView> view = follow(add.get(), ActivityAddProfileView.class);
			click(view.get(), R.id.btnAddToCollection);
			view.pause().stop();
			Activity personalize = follow(view.get(), ActivityPersonalize.class).get();
			click(personalize, R.id.btnMoveDestination);
			clickDialogText("Owned");
			clickMenuItem(personalize, 0);
			clickAlert(AlertDialog.BUTTON_POSITIVE);
			returnTo(f.main);
		} finally {
			service.stop();
		}
	}

	/**
	 * Only id, title and Owned are set; every other field keeps DVDProfile's defaults.
	 */
	public static DVDProfile owned(String id, String title) {
		DVDProfile p = new DVDProfile();
		p.profileId = id;
		p.title = title;
		p.collectionType = CollectionType.CollectionTypeOwned;
		return p;
	}

	/**
	 * A Wi-Fi database synced from the desktop stand-in holding these profiles, made as a user
	 * does (see WiFiSyncTest); main shows the category list.
	 */
	public static ActivityController<ActivityMain> desktopCollection(File dir, DVDProfile... profiles) throws Exception {
		// reset clears earlier state first, so the new database holds only the profiles synced
		// here.
		reset();
		DesktopStandIn desktop = DesktopStandIn.start(0, dir, "secret");
		try {
			for (DVDProfile p : profiles) desktop.addProfile(p, 30, 40);
			ActivityController<ActivityMain> main = createLocalDatabase("Home");
			WiFiSyncTest.update(main, WiFiSyncTest.openWiFiDatabase(main, desktop, "secret"));
			WiFiSyncTest.navigate(0);
			// The desktop service is stopped once syncing returns; the returned main keeps the
			// synced database.
			return main;
		} finally {
			desktop.stop();
		}
	}

	/** The owned profile lent to a new user, through its profile's Loan button and the user list. */
	public static void loanOwnedProfileToAnn(CollectionFixture f) {
		ActivityMain a = f.main.get();
		// In the Owned list, row 0 is a header, so row 1 is the owned profile; tapping it opens
		// its profile view with the Loan button.
		clickRow(openCategory(a, 1).listView, 1);
		click(a, R.id.btnLoan);
		f.main.pause().stop();
		ActivityController<ActivityUserList> users = follow(a, ActivityUserList.class);
		Activity u = users.get();
		clickMenuItem(u, 1);
		clickMenuItem(u, 2);
		type(u, R.id.txtFirstName, "Ann");
		type(u, R.id.txtLastName, "Lee");
		clickMenuItem(u, 0);
		// Tapping the newly created user in the list lends the profile to them and finishes the
		// user list.
		clickRow(u, R.id.lvUsers, 0);
		assertTrue(u.isFinishing());
		users.pause().stop().destroy();
		returnTo(f.main);
	}
}
