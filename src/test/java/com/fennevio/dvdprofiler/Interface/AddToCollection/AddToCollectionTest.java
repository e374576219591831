/*
 * Robolectric tests cover adding to the collection: the method list and cache cleaning, scanned
 * and typed UPC searches, title and upcoming-release searches, adding a result through
 * ActivityPersonalize, custom entries and their ids, and the locality and country-of-origin
 * pickers. Tests start either from CollectionFixture.create or from bare(), which holds no
 * collection. startService launches an OnlineServiceStandIn in a temporary folder and stores its
 * URL as ServiceUrl, and tearDown stops it. The helpers read the fragment in
 * R.id.fragment_container and build result rows through each adapter's getView.
 */
package com.fennevio.dvdprofiler.Interface.AddToCollection;

import static com.fennevio.dvdprofiler.CollectionFixture.click;
import static com.fennevio.dvdprofiler.CollectionFixture.clickMenuItem;
import static com.fennevio.dvdprofiler.CollectionFixture.clickRow;
import static com.fennevio.dvdprofiler.CollectionFixture.follow;
import static com.fennevio.dvdprofiler.CollectionFixture.noticeShown;
import static com.fennevio.dvdprofiler.CollectionFixture.type;
import static com.fennevio.dvdprofiler.CollectionFixture.waitForTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.fennevio.dvdprofiler.CollectionFixture;
import com.fennevio.dvdprofiler.Interface.Filters.ActivityFilters;
import com.fennevio.dvdprofiler.Interface.Personalize.ActivityPersonalize;
import com.fennevio.dvdprofiler.Model.DVD.DVDProfile;
import com.fennevio.dvdprofiler.Model.constants.CollectionType;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.util.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import standin.online.OnlineServiceStandIn;

/** Add to collection: methods, UPC and title searches on the online stand-in, results, custom entries, pickers. */
@RunWith(RobolectricTestRunner.class)
public class AddToCollectionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Stays null in tests that never call startService, which is why tearDown checks for it.
	 */
	OnlineServiceStandIn service;

	@After
	public void tearDown() {
		if (service != null) service.stop();
	}

	/**
	 * The method list offers four ways; Done shows the beta dialog, whose OK closes the screen.
	 * Opening it cleans the online cache (profiles older than 8 days) and notes when.
	 */
	@Test
	public void chooseMethodAndDone() throws Exception {
		bare();
		File old = new File(AppContext.getOnlineProfilesDir(), "1.doi");
		File recent = new File(AppContext.getOnlineProfilesDir(), "2.doi");
		assertTrue(old.createNewFile() && recent.createNewFile());
		// Nine days back, which is 9 × 24 × 3600 × 1000 = 777,600,000 ms, places the file past the
		// 8-day limit; the recent file keeps its new timestamp.
		old.setLastModified(System.currentTimeMillis() - 9 * 24 * 3600 * 1000L);
		// setup runs create, start and resume; waitForTasks lets the cleaning finish before the
		// files are checked.
		Activity a = Robolectric.buildActivity(ActivityAddToCollection.class).setup().get();
		waitForTasks();
		assertFalse(old.exists());
		assertTrue(recent.exists());
		assertTrue(AppContext.getPrefLong("LastRanCacheClean", 0) > 0);
		assertEquals(4, list(a).getAdapter().getCount());
		assertEquals(a.getString(R.string.add_by_title), text(list(a).getAdapter().getView(1, null, list(a)), R.id.row_method_name));
		// Row 0 opens the UPC search; Back returns to the method list before the Done check.
		clickRow(a, android.R.id.list, 0);
		assertTrue(current(a) instanceof FragmentAddByUPC);
		a.onBackPressed();
		waitForTasks();

		assertTrue(clickMenuItem(a, 0));
		assertEquals("Beta Expired", shadowOf(CollectionFixture.latestAlert()).getTitle().toString());
		assertFalse("the screen waits for the beta dialog", a.isFinishing());
		CollectionFixture.clickAlert(AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
	}

	/**
	 * A scan with a wrong check digit is refused; the next one, in EAN form, is searched by UPC
	 * in the default locality (Canada, the fixture's last pick).
	 */
	@Test
	public void scanUpcAndSearch() throws Exception {
		CollectionFixture f = CollectionFixture.create();
		startService();
		// The id carries the ".1" locality suffix, and the UPC request is expected to carry
		// LocalityID=1.
		catalog("036000291452.1", "Delta Film", false, 0);
		ActivityController<ActivityAddToCollection> add = openAdd(f);
		Activity a = add.get();
		clickRow(a, android.R.id.list, 0);
		shadowOf(a.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Camera.CameraInfo rear = new Camera.CameraInfo();
		rear.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, rear);

		// A wrong check digit is refused: the field stays empty and the UPC screen remains.
		scan(add, "036000291453");
		assertTrue(current(a) instanceof FragmentAddByUPC);
		assertEquals("", ((EditText) a.findViewById(R.id.txtUPC)).getText().toString());

		// The 13-digit form with a leading zero is searched as the 12-digit UPC, as the recorded
		// request shows.
		scan(add, "0036000291452");
		assertTrue(current(a) instanceof FragmentAddSearchResults);
		assertEquals(list("Delta Film"), titles(a));
		assertTrue(service.getRequests().toString().contains("Method=UPC&UPC=036000291452&LocalityID=1"));
	}

	/**
	 * Without a rear camera there is no scan; a typed UPC the service doesn't know offers a
	 * custom entry with it; one too short is refused.
	 */
	@Test
	public void typedUpcNotFound() throws Exception {
		CollectionFixture f = CollectionFixture.create();
		startService();
		Activity a = openAdd(f).get();
		clickRow(a, android.R.id.list, 0);
		// No camera info was registered in this test, so the scan button only shows the notice.
		click(a, R.id.btnScanBarcode);
		assertTrue(noticeShown(a, a.getString(R.string.rear_facing_camera_unavailable)));
		type(a, R.id.txtUPC, "071");
		click(a, R.id.btnSearch);
		assertTrue(noticeShown(a, a.getString(R.string.please_enter_a_upc_to_search)));
		assertTrue(current(a) instanceof FragmentAddByUPC);

		// The service holds no catalog profiles here. The result list is empty, and the no-results
		// panel offers a custom entry prefilled with the UPC.
		type(a, R.id.txtUPC, "071234567898");
		click(a, R.id.btnSearch);
		assertEquals(new ArrayList<String>(), titles(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.pnlNoResults).getVisibility());
		click(a, R.id.btnAddCustomEntry);
		ActivityController<ActivityAddCustomEntry> entry = follow(a, ActivityAddCustomEntry.class);
		assertEquals("071234567898", ((EditText) entry.get().findViewById(R.id.txtUPC)).getText().toString());
	}

	/**
	 * Title search starts-with in the default locality (Canada), then contains with
	 * Blu-ray off in a locality picked from the list.
	 */
	@Test
	public void searchByTitle() throws Exception {
		CollectionFixture f = CollectionFixture.create();
		startService();
		catalog("036000291452", "Delta Film", false, 0);
		// A Blu-ray-only copy of the same title with a locality suffix, plus a third title that
		// contains "delta" without starting with it.
		catalog("081234567897.1", "Delta Film", true, 0);
		catalog("091234567896", "The Delta Story", false, 0);
		Activity a = openAdd(f).get();
		clickRow(a, android.R.id.list, 1);
		assertEquals("Canada", ((Button) a.findViewById(R.id.btnLocality)).getText().toString());
		// One letter is too short, so no search is sent.
		type(a, R.id.txtTitle, "d");
		click(a, R.id.btnSearch);
		assertTrue(noticeShown(a, a.getString(R.string.title_search_too_short)));

		type(a, R.id.txtTitle, "delta");
		click(a, R.id.btnSearch);
		// Starts-with excludes "The Delta Story", and a single "Delta Film" row comes back.
		assertEquals(list("Delta Film"), titles(a));
		a.onBackPressed();
		waitForTasks();

		click(a, R.id.rbContains);
		click(a, R.id.tbtnMediaBD);
		click(a, R.id.btnLocality);
		assertTrue(current(a) instanceof FragmentSelectLocality);
		// The locality list starts with an any-locality row, so row 1 is the first real locality.
		assertEquals(a.getString(R.string.any_locality), rowTitle(a, 0));
		assertEquals("United States", rowTitle(a, 1));
		clickRow(a, android.R.id.list, 1);
		assertEquals("United States", ((Button) a.findViewById(R.id.btnLocality)).getText().toString());
		type(a, R.id.txtTitle, "delta");
		click(a, R.id.btnSearch);
		assertEquals(list("Delta Film", "The Delta Story"), titles(a));
		// The second search's request carries the contains mode, the title, the media flag and the
		// picked locality.
		assertTrue(service.getRequests().toString().contains("SM=1&M=T&T=delta&MT=1&L=0"));
	}

	/**
	 * Upcoming releases by week in the default locality (Canada), then in any; cover thumbnails
	 * are kept in the cache; a result opens as an online profile and is added through personalize.
	 */
	@Test
	public void upcomingResultAddedToCollection() throws Exception {
		CollectionFixture f = CollectionFixture.create();
		startService();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 4×6 PNG serves as the front cover of the first catalog title, so a thumbnail can be
		// cached.
		Bitmap.createBitmap(4, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		catalog("036000291452.1", "Delta Film", false, 0, png.toByteArray());
		// catalog dates each release at start of week plus days + 1: days 7 lands on the eighth
		// day, within next week.
		catalog("071234567898.1", "Epsilon Film", true, 7);
		catalog("091234567896", "Zeta Film", false, 7);
		ActivityController<ActivityAddToCollection> add = openAdd(f);
		Activity a = add.get();
		clickRow(a, android.R.id.list, 2);
		assertEquals("This Week", text(a.findViewById(R.id.pnlUpcomingControls), R.id.tvDateRangeDesc));
		assertEquals(list("Delta Film"), titles(a));
		waitForTasks();
		// The thumbnail is cached as the profile id followed by "f.jpg".
		assertTrue(new File(AppContext.getOnlineThumbnailsDir(), "036000291452.1f.jpg").exists());
		click(a, R.id.btnNext);
		assertEquals("Next Week", text(a.findViewById(R.id.pnlUpcomingControls), R.id.tvDateRangeDesc));
		assertEquals(list("Epsilon Film"), titles(a));
		clickMenuItem(a, 1);
		click(a, R.id.btnLocality);
		// Row 0 is any locality; the week stays at Next Week and the id without a suffix now
		// appears too.
		clickRow(a, android.R.id.list, 0);
		assertEquals("Next Week", text(a.findViewById(R.id.pnlUpcomingControls), R.id.tvDateRangeDesc));
		assertEquals(list("Epsilon Film", "Zeta Film"), titles(a));
		click(a, R.id.btnPrevious);
		assertEquals(list("Delta Film"), titles(a));

		clickRow(a, R.id.lvResults, 0);
		add.pause().stop();
		ActivityController<ActivityAddProfileView> view = follow(a, ActivityAddProfileView.class);
		assertEquals("Delta Film", ((TextView) view.get().findViewById(R.id.tvTitle)).getText().toString());
		click(view.get(), R.id.btnAddToCollection);
		view.pause().stop();
		Activity p = follow(view.get(), ActivityPersonalize.class).get();
		click(p, R.id.btnMoveDestination);
		CollectionFixture.clickDialogText("Owned");
		clickMenuItem(p, 0);
		CollectionFixture.clickAlert(AlertDialog.BUTTON_POSITIVE);
		assertTrue(p.isFinishing());
		// Saving through personalize stores the online profile under its full id as Owned.
		assertEquals(CollectionType.CollectionTypeOwned, f.database().getCollectionType("036000291452.1"));
	}

	/** Custom entries with a UPC whose check digit is wrong (confirmed) and with "No UPC" become profiles. */
	@Test
	public void customEntries() throws Exception {
		CollectionFixture f = CollectionFixture.create();
		// The fixture's wish-list profile already uses custom id M0, so the next free id is M1.
		assertEquals("M0", f.wishId);
		Activity e = openCustomEntry(f);
		click(e, R.id.tbtnNoUPC);
		clickMenuItem(e, 0);
		// With No UPC on and no title, Done shows a notice and stays.
		assertTrue(noticeShown(e, e.getString(R.string.please_enter_a_title_)));
		type(e, R.id.txtTitle, "zeta film");
		click(e, R.id.btnLocality);
		// This locality list has no any-locality row, so row 0 is a real locality.
		assertEquals("United States", rowTitle(e, 0));
		clickRow(e, android.R.id.list, 0);
		String id = saveEntry(f, e);
		assertEquals("M1", id);
		assertFalse(CollectionType.CollectionTypeNone.equals(f.database().getCollectionType(id)));

		e = openCustomEntry(f);
		// The form remembers the locality picked for the previous entry.
		assertEquals("United States", ((Button) e.findViewById(R.id.btnLocality)).getText().toString());
		type(e, R.id.txtTitle, "Eta Film");
		type(e, R.id.txtUPC, "071234567899");
		clickMenuItem(e, 0);
		// A UPC with a wrong check digit stops Done until the confirmation alert is accepted; the
		// entry then uses the UPC as its id.
		assertFalse(e.isFinishing());
		CollectionFixture.clickAlert(AlertDialog.BUTTON_POSITIVE);
		assertEquals("071234567899", saveEntry(f, e));
		assertFalse(CollectionType.CollectionTypeNone.equals(f.database().getCollectionType("071234567899")));

		for (int i = 2; i <= 10; i++) {
			// Rows M2 through M10 are inserted straight into ZDVD, so M0 through M10 are all
			// taken.
			f.database().getDatabase().execSQL("INSERT INTO ZDVD (ZUPC) VALUES (?);", new Object[] { "M" + i });
		}
		e = openCustomEntry(f);
		click(e, R.id.tbtnNoUPC);
		type(e, R.id.txtTitle, "Theta Film");
		assertEquals("past M9 the next free id", "M11", saveEntry(f, e));
	}

	/** The country-of-origin picker of a new filter marks the current value and sets the one picked. */
	@Test
	public void pickCountryOfOrigin() {
		bare();
		// ActivityFilters needs the fileName extra to know which filter file to edit.
		Intent filters = new Intent().putExtra("fileName", AppContext.getActiveFiltersPath());
		Activity a = Robolectric.buildActivity(ActivityFilters.class, filters).setup().get();
		clickRow(a, android.R.id.list, 0);
		click(a, R.id.btnFilterType);
		clickRow(a, android.R.id.list, 1);
		click(a, R.id.btnValue);
		assertTrue(current(a) instanceof FragmentSelectCOO);
		assertEquals("Canada", rowTitle(a, 2));
		clickRow(a, android.R.id.list, 2);
		assertEquals("Canada", ((Button) a.findViewById(R.id.btnValue)).getText().toString());
		click(a, R.id.btnValue);
		View canada = list(a).getAdapter().getView(2, null, list(a));
		// Reopening the picker marks the stored value with a visible check.
		assertEquals(View.VISIBLE, canada.findViewById(R.id.row_check).getVisibility());
	}

	/** After a restart the custom-entry form and the locality list are there once. */
	@Test
	public void restartKeepsOneFormAndList() {
		bare();
		ActivityController<ActivityAddCustomEntry> entry = Robolectric.buildActivity(ActivityAddCustomEntry.class,
				new Intent().putExtra("upc", "").putExtra("title", "")).setup();
		click(entry.get(), R.id.btnLocality);
		int rows = list(entry.get()).getAdapter().getCount();
		entry.pause().stop();
		// Restarting must not add the locality rows a second time; the row count before and after
		// must match.
		entry.restart().resume();
		waitForTasks();
		assertEquals(rows, list(entry.get()).getAdapter().getCount());
		// After recreate the locality picker is restored as the current fragment, not replaced by
		// the form.
		entry.recreate();
		waitForTasks();
		assertTrue(current(entry.get()) instanceof FragmentSelectLocality);
	}

	static void bare() {
		CollectionFixture.reset();
		// AppContext is initialized straight on the application, so preferences and directories
		// work without a fixture collection.
		AppContext.initialize(RuntimeEnvironment.getApplication());
	}

	/** From the category list: menu Add. */
	static ActivityController<ActivityAddToCollection> openAdd(CollectionFixture f) {
		clickMenuItem(f.main.get(), 1);
		// Main is paused and stopped before follow, as on a device when the add screen covers it.
		f.main.pause().stop();
		return follow(f.main.get(), ActivityAddToCollection.class);
	}

	static Activity openCustomEntry(CollectionFixture f) {
		ActivityController<ActivityAddToCollection> add = openAdd(f);
		// Row 3 of the method list opens the custom entry form.
		clickRow(add.get(), android.R.id.list, 3);
		add.pause().stop();
		return follow(add.get(), ActivityAddCustomEntry.class).get();
	}

	/**
	 * Done on the entry form, then the personalize screen's Done (its default category) and the beta
	 * dialog's OK; back to the main screen.
	 */
	static String saveEntry(CollectionFixture f, Activity e) {
		// Done is clicked only when the form is still open; after a confirmed alert it is already
		// finishing.
		if (!e.isFinishing()) clickMenuItem(e, 0);
		assertTrue(e.isFinishing());
		Activity p = follow(e, ActivityPersonalize.class).get();
		// The new profile's id is read from the personalize screen's "upc" extra, before that
		// screen saves.
		String id = p.getIntent().getStringExtra("upc");
		clickMenuItem(p, 0);
		CollectionFixture.clickAlert(AlertDialog.BUTTON_POSITIVE);
		assertTrue(p.isFinishing());
		CollectionFixture.returnTo(f.main);
		return id;
	}

	void startService() throws Exception {
		service = OnlineServiceStandIn.start(0, folder.newFolder("service"));
		AppContext.setPrefString("ServiceUrl", service.getUrl());
	}

	/** A catalog title released this week plus {@code days}, with its front cover. */
	void catalog(String id, String title, boolean bluRay, int days) throws Exception {
		catalog(id, title, bluRay, days, null);
	}

	/**
	 * Exactly one of DVD and Blu-ray is set, depending on the flag. A null front means no cover is
	 * served.
	 */
	void catalog(String id, String title, boolean bluRay, int days, byte[] front) throws Exception {
		DVDProfile p = new DVDProfile();
		p.profileId = id;
		p.title = title;
		p.hasDvd = !bluRay;
		p.hasBluRay = bluRay;
		p.releaseDate = AppContext.addDays(AppContext.getStartOfWeek(), days + 1);
		p.onlineProfileVersion = 1;
		service.addProfile(p, front, null);
	}

	/** Scan button, then the scanner's result handed back while the screen is paused. */
	static void scan(ActivityController<? extends Activity> c, String code) {
		Activity a = c.get();
		click(a, R.id.btnScanBarcode);
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ZBarScannerActivity.class.getName(), started.intent.getComponent().getClassName());
		// Only the second entry of the scan modes is checked.
		assertEquals(13, started.intent.getIntArrayExtra("SCAN_MODES")[1]);
		c.pause();
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
		c.resume();
		waitForTasks();
	}

	static Fragment current(Activity a) {
		// The cast needs a FragmentActivity; every activity these tests pass in is one.
		return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(android.R.id.list);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String rowTitle(Activity a, int position) {
		return text(list(a).getAdapter().getView(position, null, list(a)), R.id.row_title);
	}

	/** Titles of the search result rows. */
	static List<String> titles(Activity a) {
		ListView results = (ListView) a.findViewById(R.id.lvResults);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < results.getAdapter().getCount(); i++) {
			titles.add(text(results.getAdapter().getView(i, null, results), R.id.row_title));
		}
		return titles;
	}

	/**
	 * Builds a mutable list that can be compared with titles(); List.equals compares elements in
	 * order.
	 */
	static List<String> list(String... items) {
		List<String> l = new ArrayList<String>();
		for (String s : items) l.add(s);
		return l;
	}
}
