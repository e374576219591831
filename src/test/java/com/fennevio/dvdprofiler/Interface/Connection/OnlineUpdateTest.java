/*
 * Robolectric tests that drive the app's screens against a local service started for each test,
 * then check what the app shows and what the service and the local database hold afterwards. setUp
 * starts the service in a temporary folder with one account, points the ServiceUrl preference at
 * it and copies the app's localities file into that folder. Most tests run makeOnline to switch
 * the test database to the online type, then openUpdate to reach the signed-in update screen. The
 * helpers rely on call order: each pauses and stops the screen it leaves before follow builds the
 * next one, and returnTo resumes it afterwards.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import static com.fennevio.dvdprofiler.CollectionFixture.click;
import static com.fennevio.dvdprofiler.CollectionFixture.clickDialogText;
import static com.fennevio.dvdprofiler.CollectionFixture.clickMenuItem;
import static com.fennevio.dvdprofiler.CollectionFixture.clickRow;
import static com.fennevio.dvdprofiler.CollectionFixture.clickAlert;
import static com.fennevio.dvdprofiler.CollectionFixture.follow;
import static com.fennevio.dvdprofiler.CollectionFixture.latestAlert;
import static com.fennevio.dvdprofiler.CollectionFixture.returnTo;
import static com.fennevio.dvdprofiler.CollectionFixture.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.ListFragment;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fennevio.dvdprofiler.ActivityMain;
import com.fennevio.dvdprofiler.CollectionFixture;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Interface.AddToCollection.ActivityAddProfileView;
import com.fennevio.dvdprofiler.Interface.AddToCollection.ActivityAddToCollection;
import com.fennevio.dvdprofiler.Interface.Personalize.ActivityPersonalize;
import com.fennevio.dvdprofiler.Model.DVD.DVDProfile;
import com.fennevio.dvdprofiler.Model.constants.CollectionType;
import com.fennevio.dvdprofiler.Model.constants.ConnectionType;
import com.fennevio.dvdprofiler.Model.sync.CollectionSync;
import com.fennevio.dvdprofiler.util.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.online.OnlineServiceStandIn;

/** Upload and download of the collection with the online account, and a local database's update (online service stand-in). */
@RunWith(RobolectricTestRunner.class)
public class OnlineUpdateTest {
	/**
	 * Each test gets a fresh directory for the service's files, so accounts, profiles and
	 * collections never carry over from one test to the next.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * retryAndCancel reassigns this after a restart, so tearDown stops whichever instance is
	 * current.
	 */
	private OnlineServiceStandIn service;
	private CollectionFixture f;

	@Before
	public void setUp() throws Exception {
		f = CollectionFixture.create();
		File dir = folder.newFolder("service");
		// retryAndCancel later reads the port in use with getPort, so it can restart the service
		// on the same port the preference still names.
		service = OnlineServiceStandIn.start(0, dir);
		service.addAccount("reviewer", "secret");
		AppContext.setPrefString("ServiceUrl", service.getUrl());
		// The service needs a localities.xod in its folder to answer the localities download;
		// uploadWithCounts deletes this copy to make that download fail.
		Files.copy(new File(AppContext.getInstance2().localitiesPath).toPath(), new File(dir, "localities.xod").toPath());
	}

	@After
	public void tearDown() {
		service.stop();
	}

	/** Nav menu → Databases, then a row of its list (1 = update, 3 = the first database). */
	private void openDatabaseRow(int row) {
		WiFiSyncTest.navigate(-2);
		clickRow(((ListFragment) f.main.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).getListView(), row);
		// Clicking the row starts another activity, so main is paused and stopped as Android would
		// do; callers resume it later with returnTo.
		f.main.pause().stop();
	}

	/** Signs in on the login screen that {@code from} started; it closes on success. */
	private void signIn(Activity from, boolean testing, boolean savePassword) {
		ActivityController<ActivityDPOLogin> login = follow(from, ActivityDPOLogin.class);
		Activity l = login.get();
		type(l, R.id.txtUsername, "reviewer");
		type(l, R.id.txtPass, "secret");
		((CheckBox) l.findViewById(R.id.cbxSavePassword)).setChecked(savePassword);
		click(l, R.id.btnSignIn);
		// makeOnline passes true and confirms an alert after signing in; openUpdate passes false
		// and expects none.
		if (testing) clickAlert(DialogInterface.BUTTON_POSITIVE);
		// The login screen finishes only on a successful sign-in, so this assert fails on a
		// rejected password.
		assertTrue(l.isFinishing());
		login.pause().stop().destroy();
	}

	/** Databases → the test database → change type → online → sign in (password not saved) → save the name. */
	private void makeOnline() {
		openDatabaseRow(3);
		ActivityController<ActivityDatabaseEdit> edit = follow(f.main.get(), ActivityDatabaseEdit.class);
		Activity e = edit.get();
		click(e, R.id.btnChangeType);
		click(e, R.id.btnDPO);
		click(e, R.id.btnContinue);
		// The edit screen is stopped while the login screen covers it, then resumed by returnTo
		// once sign-in is done.
		edit.pause().stop();
		signIn(e, true, false);
		returnTo(edit);
		click(e, R.id.btnSave);
		// Save either finishes at once or leaves a dialog open; the negative button dismisses that
		// dialog so the screen can finish.
		if (!e.isFinishing()) clickAlert(DialogInterface.BUTTON_NEGATIVE);
		edit.pause().stop().destroy();
		returnTo(f.main);
		assertEquals(ConnectionType.ConnectionTypeLocalDPO, f.database().connectionType);
		// After the switch the database has the online type and no collection name.
		assertEquals("", f.database().collectionName);
	}

	/** Databases → update → sign in: the update screen with its counts. */
	private ActivityController<ActivityUpdateDatabase> openUpdate() {
		openDatabaseRow(1);
		ActivityController<ActivityUpdateDatabase> update = follow(f.main.get(), ActivityUpdateDatabase.class);
		update.pause().stop();
		// Saves the password, and expects no confirmation alert after signing in.
		signIn(update.get(), false, true);
		returnTo(update);
		return update;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void uploadWithCounts() throws Exception {
		makeOnline();
		ActivityController<ActivityUpdateDatabase> update = openUpdate();
		Activity u = update.get();
		// Stopping and resuming the screen must not add a second fragment: the container still has
		// one child afterwards.
		update.pause().stop();
		returnTo(update);
		assertEquals(1, ((ViewGroup) u.findViewById(R.id.fragment_container)).getChildCount());
		// The fixture's database holds three profiles locally, while the new online account holds
		// none.
		assertEquals("3", text(u, R.id.tvSumThisTotal));
		assertEquals("0", text(u, R.id.tvSumOnlineTotal));
		// the service fails the localities download: the localities kept stay whole
		new File(folder.getRoot(), "service/localities.xod").delete();
		File localities = new File(AppContext.getInstance2().localitiesPath);
		long localitiesLength = localities.length();
		click(u, R.id.btnUpload);
		assertEquals(u.getString(R.string.collection_upload_complete_), shadowOf(latestAlert()).getMessage().toString());
		assertEquals(localitiesLength, localities.length());
		// The service keys the uploaded collection by profile id; the owned title and the
		// wish-list type must both arrive.
		Map<String, DVDProfile> online = service.getCollection("reviewer");
		assertEquals(3, online.size());
		assertEquals(CollectionFixture.OWNED_TITLE, online.get(f.ownedId).title);
		assertEquals(CollectionType.CollectionTypeWishList, online.get(f.wishId).collectionType);
		assertNotNull(service.getLastUpload("reviewer"));
	}

	/** A catalog profile of the service, with covers. */
	private void addCatalogProfile(String id, String title, int version, int colour) throws Exception {
		DVDProfile p = new DVDProfile();
		p.profileId = id;
		p.title = title;
		p.productionYear = 2001;
		p.onlineProfileVersion = version;
		// A 20×30 cover filled with one colour. JPEG is lossy, so the tests check colour ranges
		// rather than exact pixel values.
		Bitmap cover = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
		cover.eraseColor(colour);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		cover.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// The same bytes are passed for both covers. Re-adding an id with a higher version is how
		// the tests make a catalog update.
		service.addProfile(p, jpeg.toByteArray(), jpeg.toByteArray());
	}

	@Test
	public void downloadReplacesLocalAndGetsUpdates() throws Exception {
		addCatalogProfile("700000000001", "Online One", 1, Color.BLUE);
		addCatalogProfile("700000000002", "Online Two", 1, Color.BLUE);
		service.addToCollection("reviewer", "700000000001", CollectionType.CollectionTypeOwned);
		service.addToCollection("reviewer", "700000000002", CollectionType.CollectionTypeWishList);
		// the catalog's profile is updated after it went into the online collection
		addCatalogProfile("700000000002", "Online Two Remastered", 2, Color.RED);
		makeOnline();
		ActivityController<ActivityUpdateDatabase> update = openUpdate();
		Activity u = update.get();
		// Two online profiles, one of them on the wish list.
		assertEquals("2", text(u, R.id.tvSumOnlineTotal));
		assertEquals("1", text(u, R.id.tvSumOnlineWishList));

		// The toggle is turned on before the download; the asserts below expect the version-2
		// title and cover.
		click(u, R.id.tbtnGetFennevioUpdates);
		click(u, R.id.btnDownload);
		// The replace warning is formatted with 3 local profiles against 2 online ones.
		assertEquals(String.format(u.getString(R.string.replace_local), 3, 2), shadowOf(latestAlert()).getMessage().toString());
		clickAlert(DialogInterface.BUTTON_POSITIVE);
		assertEquals(u.getString(R.string.collection_download_complete_), shadowOf(latestAlert()).getMessage().toString());

		CollectionSync db = f.database();
		// The fixture's owned profile is gone from the collection, so the download replaced the
		// local collection instead of merging into it.
		assertEquals(CollectionType.CollectionTypeNone, db.getCollectionType(f.ownedId));
		assertEquals(CollectionType.CollectionTypeOwned, db.getCollectionType("700000000001"));
		DVDProfile two = db.loadDvdRecord("700000000002", false);
		assertEquals("Online Two Remastered", two.title);
		assertEquals(CollectionType.CollectionTypeWishList, two.collectionType);
		// Pixel (5, 5) lies inside the 20×30 cover; a high red and low blue value shows the red
		// version-2 cover replaced the blue one.
		int updatedCover = BitmapFactory.decodeFile(db.getImageFile("700000000002", true)).getPixel(5, 5);
		assertTrue(Color.red(updatedCover) > 200 && Color.blue(updatedCover) < 60);
		assertTrue(new File(db.getImageFile("700000000001", true)).exists());
	}

	/** A failed request offers a retry, which goes on with the update; cancel stops it. */
	@Test
	public void retryAndCancel() throws Exception {
		addCatalogProfile("700000000001", "Online One", 1, Color.BLUE);
		service.addToCollection("reviewer", "700000000001", CollectionType.CollectionTypeOwned);
		makeOnline();
		ActivityController<ActivityUpdateDatabase> update = openUpdate();
		Activity u = update.get();
		int port = service.getPort();
		service.stop();
		// With the service stopped, the positive button confirms the replace warning, and the
		// failed request then brings up the retry dialog.
		click(u, R.id.btnDownload);
		clickAlert(DialogInterface.BUTTON_POSITIVE);
		assertEquals(u.getString(R.string.connection_error_retry_), shadowOf(latestAlert()).getMessage().toString());
		// The service restarts on the saved port and the same folder, so the account and profiles
		// are still there when the retry runs.
		service = OnlineServiceStandIn.start(port, new File(folder.getRoot(), "service"));
		clickAlert(DialogInterface.BUTTON_POSITIVE);
		assertEquals(u.getString(R.string.collection_download_complete_), shadowOf(latestAlert()).getMessage().toString());
		assertEquals(CollectionType.CollectionTypeOwned, f.database().getCollectionType("700000000001"));
		// Dismissing the completion alert finishes the update screen.
		clickAlert(DialogInterface.BUTTON_POSITIVE);
		assertTrue(u.isFinishing());
		update.pause().stop().destroy();
		returnTo(f.main);

		update = openUpdate();
		u = update.get();
		// The request count is taken before the download starts; if it is unchanged after the
		// cancel is confirmed, no further request reached the service.
		int asked = service.getRequests().size();
		u.findViewById(R.id.btnDownload).performClick();
		u.findViewById(R.id.btnCancel).performClick();
		assertEquals(u.getString(R.string.cancel_update_), shadowOf(latestAlert()).getMessage().toString());
		clickAlert(DialogInterface.BUTTON_POSITIVE);
		assertTrue(u.isFinishing());
		assertEquals(asked, service.getRequests().size());
		update.pause().stop().destroy();
		returnTo(f.main);

		// A failed upload waits at its retry dialog: no "complete" over it.
		u = openUpdate().get();
		// Upload with the service stopped: the latest alert must still be the retry dialog, not a
		// completion message.
		service.stop();
		click(u, R.id.btnUpload);
		assertEquals(u.getString(R.string.connection_error_retry_), shadowOf(latestAlert()).getMessage().toString());
	}

	/** A profile added from the service to a local database, then updated from it (profile and covers). */
	@Test
	public void localDatabaseUpdate() throws Exception {
		// This profile is found below by searching the UPC 036000291452, then added through the
		// add-profile and personalize screens.
		addCatalogProfile("036000291452.1", "Delta Film", 1, Color.BLUE);
		clickMenuItem(f.main.get(), 1);
		f.main.pause().stop();
		ActivityController<ActivityAddToCollection> add = follow(f.main.get(), ActivityAddToCollection.class);
		Activity a = add.get();
		clickRow(a, android.R.id.list, 0);
		type(a, R.id.txtUPC, "036000291452");
		click(a, R.id.btnSearch);
		clickRow(a, R.id.lvResults, 0);
		add.pause().stop();
		ActivityController<ActivityAddProfileView> view = follow(a, ActivityAddProfileView.class);
		click(view.get(), R.id.btnAddToCollection);
		view.pause().stop();
		Activity p = follow(view.get(), ActivityPersonalize.class).get();
		click(p, R.id.btnMoveDestination);
		clickDialogText("Owned");
		clickMenuItem(p, 0);
		// Saving may leave a dialog open; the positive button accepts it.
		if (!p.isFinishing()) clickAlert(DialogInterface.BUTTON_POSITIVE);
		view.destroy();
		add.destroy();
		returnTo(f.main);
		// The catalog profile moves to version 2 with a red cover after it was added locally, so
		// the update below has something to fetch.
		addCatalogProfile("036000291452.1", "Delta Film Special Edition", 2, Color.RED);

		openDatabaseRow(1);
		Activity u = follow(f.main.get(), ActivityUpdateDatabase.class).get();
		// The update runs without a sign-in here, since this database was never switched to the
		// online type.
		click(u, R.id.btnUpdate);
		assertEquals(u.getString(R.string.update_complete), shadowOf(latestAlert()).getTitle().toString());
		DVDProfile updated = f.database().loadDvdRecord("036000291452.1", false);
		assertEquals("Delta Film Special Edition", updated.title);
		assertEquals(CollectionType.CollectionTypeOwned, updated.collectionType);
		int cover = BitmapFactory.decodeFile(f.database().getImageFile("036000291452.1", true)).getPixel(5, 5);
		assertTrue(Color.red(cover) > 200 && Color.blue(cover) < 60);
		// The service must have received the profile-updates POST request, so the new title and
		// cover came from the service.
		assertTrue(service.getRequests().contains("POST /dvdpro/iPhone/GetProfileUpdates.aspx"));
	}
}
