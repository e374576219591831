package com.fennevio.dvdprofiler.Interface.ProfileView;

import static com.fennevio.dvdprofiler.CollectionFixture.click;
import static com.fennevio.dvdprofiler.CollectionFixture.clickMenuItem;
import static com.fennevio.dvdprofiler.CollectionFixture.clickRow;
import static com.fennevio.dvdprofiler.CollectionFixture.follow;
import static com.fennevio.dvdprofiler.CollectionFixture.waitForTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fennevio.dvdprofiler.ActivityFullscreenImage;
import com.fennevio.dvdprofiler.CollectionFixture;
import com.fennevio.dvdprofiler.FragmentCollectionList;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Interface.AddToCollection.ActivityAddProfileView;
import com.fennevio.dvdprofiler.Interface.AddToCollection.ActivityAddToCollection;
import com.fennevio.dvdprofiler.Interface.Personalize.ActivityPersonalize;
import com.fennevio.dvdprofiler.Interface.UserPickEdit.ActivityUserList;
import com.fennevio.dvdprofiler.Model.Collection.CollectionListEntry;
import com.fennevio.dvdprofiler.Model.DVD.CastCredit;
import com.fennevio.dvdprofiler.Model.DVD.CrewCredit;
import com.fennevio.dvdprofiler.Model.DVD.DVDProfile;
import com.fennevio.dvdprofiler.Model.constants.CollectionType;
import com.fennevio.dvdprofiler.util.AppContext;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.online.OnlineServiceStandIn;

/** The profile screens. */
@RunWith(RobolectricTestRunner.class)
public class ProfileViewTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	OnlineServiceStandIn service;

	@After
	public void tearDown() {
		// Only tests that need the service start it; stopping it releases its port.
		if (service != null) service.stop();
	}

	/**
	 * A cached online profile shows its details, downloaded cover and overview; the full
	 * overview has a Done action; the cover opens full screen and a tap closes it. (Also: the
	 * profile's own links are listed.)
	 */
	@Test
	public void onlineProfileOverviewAndFullscreenCover() throws Exception {
		CollectionFixture f = CollectionFixture.create();
		DVDProfile p = catalogProfile();
		// One custom link; the links list shows it at row 2.
		p.customLinks = "<CustomLinks><L URL=\"http://www.example.org/delta\" D=\"Studio\" C=\"1\"/></CustomLinks>";
		Activity a = openOnline(f, p).get();
		assertEquals("Delta Film", text(a, R.id.tvTitle));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnAddToCollection).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.pnlInCollection).getVisibility());
		assertEquals("First line\nSecond line", text(a, R.id.tvOverview));
		// Width 40 matches the served 40x60 cover, so the downloaded image is shown.
		assertEquals(40, coverWidth((ImageView) a.findViewById(R.id.imgFrontCover)));

		click(a, R.id.btnOverviewViewFull);
		assertTrue(current(a) instanceof FragmentFullOverview);
		assertEquals("Delta Film", a.getTitle().toString());
		WebView overview = (WebView) a.findViewById(R.id.wvOverview);
		// Line breaks in the overview become <br /> in the HTML.
		assertTrue(shadowOf(overview).getLastLoadDataWithBaseURL().data.contains("First line<br />Second line"));
		// Item 2001 is the full overview's Done; it returns to the profile view.
		assertTrue(clickMenuItem(a, 2001));
		assertTrue(current(a) instanceof FragmentProfileView);

		click(a, R.id.imgFrontCover);
		ActivityController<ActivityFullscreenImage> full = follow(a, ActivityFullscreenImage.class);
		// The fullscreen image is the first child of the fragment's view.
		ImageView image = (ImageView) ((ViewGroup) current(full.get()).getView()).getChildAt(0);
		assertEquals(40, coverWidth(image));
		image.performClick();
		assertTrue(full.get().isFinishing());

		click(a, R.id.ibtnLinks);
		CollectionFixture.clickDialogText(a.getString(R.string.my_links));
		assertEquals("My links - Delta Film", a.getTitle().toString());
		assertEquals("Studio", rowText(list(a), 2, R.id.row_title));
	}

	/**
	 * A profile added from the service shows its cover from the collection; its full
	 * cast and crew are listed (once, after a restart too), a credit opens its filmography, and the
	 * features are listed under their headers.
	 */
	@Test
	public void creditsFilmographyAndFeatures() throws Exception {
		CollectionFixture f = CollectionFixture.create();
		DVDProfile p = catalogProfile();
		CastCredit actor = new CastCredit();
		actor.firstName = "Jane";
		actor.lastName = "Doe";
		p.cast.add(actor);
		CrewCredit writer = new CrewCredit();
		writer.firstName = "John";
		writer.lastName = "Roe";
		writer.departmentCode = 1;
		writer.jobCode = 1;
		p.crew.add(writer);
		p.hasTrailer = true;
		p.hasMakingOf = true;
		String id = addOnline(f, p);
		Activity a = openProfile(f, id);
		assertEquals(40, coverWidth((ImageView) a.findViewById(R.id.imgFrontCover)));

		click(a, R.id.btnFullCast);
		// Stopping and returning restarts the screen; the count then checks the cast is not listed
		// twice.
		f.main.pause().stop();
		CollectionFixture.returnTo(f.main);
		assertEquals(1, list(a).getAdapter().getCount());
		assertEquals("Jane Doe", rowText(list(a), 0, R.id.row_name));
		clickRow(list(a), 0);
		assertTrue(current(a) instanceof FragmentCollectionList);
		assertEquals("Jane Doe", a.getTitle().toString());
		assertTrue(rowOf(list(a), id) >= 0);
		// One back leaves the filmography, the second leaves the cast list.
		a.onBackPressed();
		a.onBackPressed();
		waitForTasks();

		click(a, R.id.btnFullCrew);
		// Row 0 is the department header, row 1 the credit under it.
		assertEquals("Writing", rowText(list(a), 0, R.id.row_title));
		assertEquals("John Roe", rowText(list(a), 1, R.id.row_name));
		a.onBackPressed();
		waitForTasks();

		click(a, R.id.btnFeatures);
		f.main.pause().stop();
		CollectionFixture.returnTo(f.main);
		// Four rows: each feature under its own header, so the features sit at rows 1 and 3.
		assertEquals(4, list(a).getAdapter().getCount());
		assertEquals("Feature Trailers", rowText(list(a), 1, R.id.row_text));
		assertEquals("Featurettes", rowText(list(a), 3, R.id.row_text));
	}

	/**
	 * Discs of a collection profile: a new disc with nothing typed is dropped, one with text is
	 * added (no delete button yet), listed once after a restart, edited, and deleted after the
	 * confirmation. (Also: set tags in a collection without tags says so.)
	 */
	@Test
	public void discsAddEditDelete() {
		CollectionFixture f = CollectionFixture.create();
		Activity a = openProfile(f, f.ownedId);
		// Menu item 3 is set tags; with no tags in the collection it only shows an alert.
		clickMenuItem(a, 3);
		assertEquals(a.getString(R.string.no_tags_available), shadowOf(CollectionFixture.latestAlert()).getTitle().toString());
		CollectionFixture.clickAlert(AlertDialog.BUTTON_POSITIVE);
		click(a, R.id.btnDiscs);
		assertEquals(0, list(a).getAdapter().getCount());
		// Opening a new disc and leaving at once adds nothing.
		clickMenuItem(a, 1);
		clickMenuItem(a, 1);
		assertEquals(0, list(a).getAdapter().getCount());

		clickMenuItem(a, 1);
		assertEquals(View.GONE, a.findViewById(R.id.btnDelete).getVisibility());
		CollectionFixture.type(a, R.id.txtSideA, "Feature");
		CollectionFixture.type(a, R.id.txtLocation, "Shelf 3");
		// Menu item 1 is the disc editor's Done.
		clickMenuItem(a, 1);
		assertEquals("Feature", rowText(list(a), 0, R.id.row_title));
		assertEquals("Shelf 3", rowText(list(a), 0, R.id.row_details));
		f.main.pause().stop();
		CollectionFixture.returnTo(f.main);
		assertEquals(1, list(a).getAdapter().getCount());

		clickRow(list(a), 0);
		assertEquals("Shelf 3", text(a, R.id.txtLocation));
		CollectionFixture.type(a, R.id.txtSlot, "12");
		clickMenuItem(a, 1);
		assertEquals(1, list(a).getAdapter().getCount());
		// Location and slot are joined as "Shelf 3, Slot:12".
		assertEquals("Shelf 3, Slot:12", rowText(list(a), 0, R.id.row_details));
		assertEquals("12", f.database().loadDvdRecord(f.ownedId, false).discs.get(0).slot);

		clickRow(list(a), 0);
		click(a, R.id.btnDelete);
		CollectionFixture.clickAlert(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, list(a).getAdapter().getCount());
		assertEquals(0, f.database().loadDvdRecord(f.ownedId, false).discs.size());
	}

	/**
	 * Notes typed in the editor show on the profile; edited again from the full view, they stay
	 * after the screen was stopped and restarted, and are kept in the collection.
	 */
	@Test
	public void notesViewAndEdit() {
		CollectionFixture f = CollectionFixture.create();
		Activity a = openProfile(f, f.ownedId);
		// The full notes button is hidden while the profile has no notes.
		assertEquals(View.GONE, a.findViewById(R.id.btnNotesViewFull).getVisibility());
		click(a, R.id.btnNotesEdit);
		CollectionFixture.type(a, R.id.etNotes, "Signed copy");
		// Menu item 2 saves the notes editor and returns to the profile.
		clickMenuItem(a, 2);
		assertTrue(current(a) instanceof FragmentProfileView);
		assertEquals("Signed copy", text(a, R.id.lblNotes));

		click(a, R.id.btnNotesViewFull);
		// The full view opens read-only; menu item 1 switches it to editing.
		assertEquals(View.GONE, a.findViewById(R.id.etNotes).getVisibility());
		clickMenuItem(a, 1);
		assertEquals("Signed copy", text(a, R.id.etNotes));
		CollectionFixture.type(a, R.id.etNotes, "Signed copy, boxed");
		clickMenuItem(a, 2);
		f.main.pause().stop();
		CollectionFixture.returnTo(f.main);
		WebView notes = (WebView) a.findViewById(R.id.wvNotes);
		// After the restart the full view still renders the saved text in the page body.
		assertTrue(shadowOf(notes).getLastLoadDataWithBaseURL().data.contains("<body>Signed copy, boxed</body>"));
		a.onBackPressed();
		waitForTasks();
		assertEquals("Signed copy, boxed", text(a, R.id.lblNotes));
		assertEquals("Signed copy, boxed", f.database().loadDvdRecord(f.ownedId, false).notes);
	}

	/**
	 * A review set in the dialog shows as stars and is kept; the Rotten Tomatoes review page
	 * opens in the web view; with no trailer known the YouTube search opens there, and the one the
	 * service knows opens in YouTube; the online links are listed and one opens in the web view.
	 */
	@Test
	public void reviewTrailerAndOnlinePages() throws Exception {
		CollectionFixture f = CollectionFixture.create();
		Activity a = openProfile(f, f.ownedId);
		assertEquals(a.getString(R.string.set_review), text(a, R.id.btnSetReview));
		click(a, R.id.btnSetReview);
		// The review dialog is shown with an empty tag.
		DialogFragment review = (DialogFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("");
		((RatingBar) review.getDialog().findViewById(R.id.dlg_review_rb1)).setRating(4.5f);
		waitForTasks();
		assertEquals("", text(a, R.id.btnSetReview));
		assertEquals(8, f.database().loadDvdRecord(f.ownedId, false).filmRating);
		review.dismiss();

		click(a, R.id.ibtnReviews);
		CollectionFixture.clickDialogText("Rottentomatoes");
		WebView page = (WebView) a.findViewById(R.id.wvBrowser);
		// The title's space is encoded as %20 in the review link.
		assertEquals("http://www.profiles.example/ProfileLinksInset.aspx?site=RT&id=012345678905&title=Alpha%20Film",
				shadowOf(page).getLastLoadedUrl());
		a.onBackPressed();
		waitForTasks();

		// The service is started only now; until it knows a trailer, the YouTube search opens in
		// the web view.
		service = OnlineServiceStandIn.start(0, folder.newFolder("service"));
		AppContext.setPrefString("ServiceUrl", service.getUrl());
		click(a, R.id.ibtnTrailers);
		assertEquals("http://www.youtube.com/results?q=movie+official+trailer+Alpha%20Film",
				shadowOf((WebView) a.findViewById(R.id.wvBrowser)).getLastLoadedUrl());
		a.onBackPressed();
		waitForTasks();
		service.setTrailer(f.ownedId, "tr42");
		click(a, R.id.ibtnTrailers);
		// With a known trailer the watch link goes to an outside ACTION_VIEW activity, not the web
		// view.
		Intent trailer = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, trailer.getAction());
		assertEquals("http://www.youtube.com/watch?v=tr42", trailer.getDataString());

		DVDProfile p = new DVDProfile();
		p.profileId = f.ownedId;
		p.title = CollectionFixture.OWNED_TITLE;
		p.customLinks = "<CustomLinks><L URL=\"www.example.org/alpha\" D=\"Fan page\" C=\"2\"/></CustomLinks>";
		service.addProfile(p, null, null);
		click(a, R.id.ibtnLinks);
		assertTrue(current(a) instanceof FragmentLinkList);
		assertEquals(a.getString(R.string.all_profile_links), rowText(list(a), 0, R.id.row_title));
		assertEquals("Fan page", rowText(list(a), 2, R.id.row_title));
		clickRow(list(a), 2);
		assertEquals("http://www.example.org/alpha", shadowOf((WebView) a.findViewById(R.id.wvBrowser)).getLastLoadedUrl());
	}

	/**
	 * Loan to a user added in the picker; the profile shows the borrower; the reminder e-mail
	 * goes to the user's address; a due date in the past shows overdue; return; then watched by.
	 */
	@Test
	public void loanReturnAndWatchedBy() {
		CollectionFixture f = CollectionFixture.create();
		Activity a = openProfile(f, f.ownedId);
		assertEquals(a.getString(R.string.not_loaned), text(a, R.id.tvLoanStatus));
		Activity users = pickUser(f, a, R.id.btnLoan, true);
		clickRow((ListView) users.findViewById(R.id.lvUsers), 0);
		assertTrue(users.isFinishing());
		CollectionFixture.returnTo(f.main);
		assertEquals(a.getString(R.string.loaned_to_), text(a, R.id.tvLoanStatus));
		assertEquals("Ann Smith", text(a, R.id.tvLoanedTo));

		click(a, R.id.btnLoan);
		CollectionFixture.clickDialogText(a.getString(R.string.send_reminder));
		// The reminder is started through a chooser; the mail intent is inside its EXTRA_INTENT.
		Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("ann@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Ann"));

		click(a, R.id.btnLoan);
		CollectionFixture.clickDialogText(a.getString(R.string.change_due_date));
		DatePickerDialog due = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 0 is January; a date in 2012 lies in the past, so the loan shows overdue.
		due.updateDate(2012, 0, 31);
		due.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForTasks();
		assertEquals(a.getString(R.string.overdue_from_), text(a, R.id.tvLoanStatus));
		// Date.getYear counts from 1900, so 2012 reads as 112.
		assertEquals(2012 - 1900, f.database().loadDvd(f.ownedId).loanedDue.getYear());

		click(a, R.id.btnLoan);
		CollectionFixture.clickDialogText(a.getString(R.string._return));
		assertEquals(a.getString(R.string.not_loaned), text(a, R.id.tvLoanStatus));
		assertFalse(f.database().loadDvdRecord(f.ownedId, false).isCurrentlyBorrowed());
		assertEquals("the list's row is returned too", "", f.database().loadDvd(f.ownedId).loanedTo);

		assertEquals(a.getString(R.string.never), text(a, R.id.tvLastWatched));
		users = pickUser(f, a, R.id.btnWatch, false);
		clickRow((ListView) users.findViewById(R.id.lvUsers), 0);
		// For watched by, a row tap only selects; menu item 0 confirms and closes the list.
		clickMenuItem(users, 0);
		assertTrue(users.isFinishing());
		CollectionFixture.returnTo(f.main);
		assertFalse(a.getString(R.string.never).equals(text(a, R.id.tvLastWatched)));
	}

	/**
	 * The profile menu of a collection profile added from the service with two tags: set tags
	 * opens the tag list, where a tag is removed (after the confirmation; the profile screen then
	 * holds the change) and added back with the picker; personalize moves it to the wish list;
	 * remove takes it out of the collection.
	 */
	@Test
	public void profileMenuAndTagList() throws Exception {
		CollectionFixture f = CollectionFixture.create();
		DVDProfile p = catalogProfile();
		p.tags.add("Drama/Classic");
		p.tags.add("Favorites");
		String id = addOnline(f, p);
		Activity a = openProfile(f, id);
		assertEquals(View.VISIBLE, a.findViewById(R.id.pnlPurchaseInfo).getVisibility());

		clickMenuItem(a, 3);
		assertTrue(current(a) instanceof FragmentTagsList);
		assertEquals(2, list(a).getAdapter().getCount());
		// Row 0 is "Drama/Classic"; its delete asks for confirmation.
		list(a).getAdapter().getView(0, null, list(a)).findViewById(R.id.row_btnDelete).performClick();
		CollectionFixture.clickAlert(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Favorites", rowText(list(a), 0, R.id.row_txtTitle));
		assertEquals(list("Favorites"), f.database().loadDvdRecord(id, false).tags);
		clickMenuItem(a, 1);
		// Back on the profile, its loaded dvd holds the removed tag too.
		assertEquals(list("Favorites"), ((FragmentProfileView) current(a)).dvd.tags);

		clickMenuItem(a, 3);
		// The picker lists only tags the profile lacks, so row 0 is the removed one; menu item 0
		// confirms.
		clickMenuItem(a, 2);
		ListView picker = (ListView) current(a).getView().findViewById(android.R.id.list);
		assertEquals("Drama/Classic", rowText(picker, 0, R.id.row_title));
		clickRow(picker, 0);
		clickMenuItem(a, 0);
		assertTrue(current(a) instanceof FragmentTagsList);
		assertEquals(2, list(a).getAdapter().getCount());
		assertTrue(f.database().loadDvdRecord(id, false).tags.containsAll(list("Drama/Classic", "Favorites")));
		clickMenuItem(a, 1);
		assertTrue(current(a) instanceof FragmentProfileView);

		clickMenuItem(a, 1);
		// The main screen is stopped before the new activity is followed.
		f.main.pause().stop();
		Activity move = follow(a, ActivityPersonalize.class).get();
		click(move, R.id.btnMoveDestination);
		CollectionFixture.clickDialogText("Wish list");
		clickMenuItem(move, 0);
		CollectionFixture.returnTo(f.main);
		// A wish list profile hides the purchase panel.
		assertEquals(View.GONE, a.findViewById(R.id.pnlPurchaseInfo).getVisibility());

		clickMenuItem(a, 2);
		CollectionFixture.clickAlert(AlertDialog.BUTTON_POSITIVE);
		assertTrue(current(a) instanceof FragmentCollectionList);
		// Removing sets the collection type to none and returns to the collection list.
		assertEquals(CollectionType.CollectionTypeNone, f.database().getCollectionType(id));
	}

	/** From the category list: the Owned category, then the profile's row. */
	static Activity openProfile(CollectionFixture f, String id) {
		FragmentActivity a = f.main.get();
		// Row 1 of the category list is Owned.
		clickRow(list(a), 1);
		assertTrue("no row " + id, rowOf(list(a), id) >= 0);
		clickRow(list(a), rowOf(list(a), id));
		return a;
	}

	/** The row of the profile with this id in a collection list, or -1. */
	static int rowOf(ListView list, String id) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Only collection entries are matched, by name against the id; other rows are skipped.
			if (item instanceof CollectionListEntry && id.equals(((CollectionListEntry) item).name)) return i;
		}
		return -1;
	}

	/** The list of the fragment on the screen. */
	static ListView list(Activity a) {
		return ((ListFragment) current(a)).getListView();
	}

	/** A catalog profile of the online service, in the fixture's default locality (Canada). */
	DVDProfile catalogProfile() throws Exception {
		// A fresh service on any free port; the app is pointed at its URL.
		service = OnlineServiceStandIn.start(0, folder.newFolder("service"));
		AppContext.setPrefString("ServiceUrl", service.getUrl());
		DVDProfile p = new DVDProfile();
		p.profileId = "036000291452.1";
		p.title = "Delta Film";
		p.hasDvd = true;
		p.overview = "First line\nSecond line";
		p.onlineProfileVersion = 1;
		return p;
	}

	/** Serves the profile with a 40x60 cover, then finds it by UPC from the category list's Add. */
	ActivityController<ActivityAddProfileView> openOnline(CollectionFixture f, DVDProfile p) throws Exception {
		service.addProfile(p, jpeg(40, 60), jpeg(40, 60));
		clickMenuItem(f.main.get(), 1);
		f.main.pause().stop();
		Activity add = follow(f.main.get(), ActivityAddToCollection.class).get();
		clickRow(list(add), 0);
		// The first 12 characters are the UPC: "036000291452.1" gives "036000291452".
		CollectionFixture.type(add, R.id.txtUPC, p.profileId.substring(0, 12));
		click(add, R.id.btnSearch);
		clickRow((ListView) add.findViewById(R.id.lvResults), 0);
		return follow(add, ActivityAddProfileView.class);
	}

	/** Adds the served profile to the collection (Owned) from its online profile view; back on the category list. */
	String addOnline(CollectionFixture f, DVDProfile p) throws Exception {
		ActivityController<ActivityAddProfileView> view = openOnline(f, p);
		click(view.get(), R.id.btnAddToCollection);
		// The online view is stopped before personalize opens on top of it.
		view.pause().stop();
		Activity personalize = follow(view.get(), ActivityPersonalize.class).get();
		click(personalize, R.id.btnMoveDestination);
		CollectionFixture.clickDialogText("Owned");
		clickMenuItem(personalize, 0);
		// Done on personalize finishes the online view too, so control goes back to the category
		// list.
		CollectionFixture.returnTo(view);
		assertTrue(view.get().isFinishing());
		CollectionFixture.returnTo(f.main);
		return p.profileId;
	}

	static byte[] jpeg(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A plain JPEG of the given size; tests check only its width.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	static int coverWidth(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	static String rowText(ListView list, int position, int id) {
		// Builds a fresh row view each call, so no recycled view is reused.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** Opens the user list with the button; the first time, adds the user Ann Smith there. */
	static Activity pickUser(CollectionFixture f, Activity profile, int button, boolean addUser) {
		click(profile, button);
		// The main screen is stopped before the user list opens on top of it.
		f.main.pause().stop();
		Activity users = follow(profile, ActivityUserList.class).get();
		if (addUser) {
			clickMenuItem(users, 1);
			clickMenuItem(users, 2);
			CollectionFixture.type(users, R.id.txtFirstName, "Ann");
			CollectionFixture.type(users, R.id.txtLastName, "Smith");
			CollectionFixture.type(users, R.id.txtEmail, "ann@example.org");
			clickMenuItem(users, 0);
		}
		return users;
	}

	static List<String> list(String... items) {
		return Arrays.asList(items);
	}

	static Fragment current(Activity a) {
		// The fragment now shown in the container, after any back steps.
		return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
