/*
 * Robolectric tests that drive the main activity through its navigation menu into the settings
 * page, then check that each setting changes what other pages show. startDesktop fills a
 * DesktopStandIn with three owned profiles, and wifiDatabase creates a local database and then
 * opens and updates a Wi-Fi database from that desktop. Tests that need synced data call reset,
 * startDesktop and wifiDatabase in that order, because wifiDatabase reads the desktop field.
 * navRows, openPage, listRows and listRow find rows by their row_title text rather than by
 * position. The desktop field is shared within a test and stopped in tearDown.
 */
package com.fennevio.dvdprofiler.Interface.Settings;

import static com.fennevio.dvdprofiler.CollectionFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.fennevio.dvdprofiler.ActivityMain;
import com.fennevio.dvdprofiler.CollectionFixture;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Interface.Connection.WiFiSyncTest;
import com.fennevio.dvdprofiler.Interface.Filters.FragmentFilterSetList;
import com.fennevio.dvdprofiler.Interface.UserPickEdit.ActivityUserList;
import com.fennevio.dvdprofiler.Model.DVD.DVDProfile;
import com.fennevio.dvdprofiler.Model.constants.AdultRating;
import com.fennevio.dvdprofiler.Model.constants.CollectionType;
import com.fennevio.dvdprofiler.util.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import standin.desktop.DesktopStandIn;

/** The settings pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Gives each test a fresh folder for the desktop's files; JUnit deletes it after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set only by startDesktop, so it stays null in tests that never start a desktop, which is why
     * tearDown checks it.
     */
    private DesktopStandIn desktop;

    @After
    public void tearDown() {
        if (desktop != null) desktop.stop();
    }

    /** The titles of the navigation menu's rows. */
    static List<String> navRows(ActivityMain a) {
        // The menu is the ListFragment in R.id.menu_frame. Each row is built fresh from the
        // adapter with a null convertView, so the titles follow the adapter's current data even
        // right after a setting changes.
        ListView nav = ((ListFragment) a.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < nav.getAdapter().getCount(); i++)
            rows.add(((TextView) nav.getAdapter().getView(i, null, nav).findViewById(R.id.row_title)).getText().toString());
        return rows;
    }

    /** Opens a page of the navigation menu by the title of its row. */
    public static void openPage(ActivityMain a, String title) {
        ListView nav = ((ListFragment) a.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
        // The title must match a row exactly, because indexOf gives -1 when no row has it.
        clickRow(nav, navRows(a).indexOf(title));
    }

    /** A local database "Home", then a Wi-Fi database on the desktop stand-in, opened and updated. */
    ActivityController<ActivityMain> wifiDatabase() throws Exception {
        ActivityController<ActivityMain> main = createLocalDatabase("Home");
        // The password passed here must be the one startDesktop gave the desktop.
        WiFiSyncTest.update(main, WiFiSyncTest.openWiFiDatabase(main, desktop, "secret"));
        return main;
    }

    /**
     * The desktop's collection: Desk One (released in 10 days, a box set holding Desk Three),
     * Desk Two and Desk Three, all owned.
     */
    void startDesktop() throws Exception {
        // Must run before wifiDatabase, which syncs from the desktop started here.
        desktop = DesktopStandIn.start(0, folder.newFolder("Den PC"), "secret");
        DVDProfile one = profile("111", "Desk One");
        // The prerelease badge in togglesAndBannersTakeEffect counts down from this date, so that
        // test expects "10".
        one.releaseDate = AppContext.addDays(AppContext.getToday(), 10);
        // The box-set link is recorded on both sides: the parent lists the child's id here, and
        // the child names the parent below.
        one.boxSetChildren.add("333");
        desktop.addProfile(one, 300, 400);
        desktop.addProfile(profile("222", "Desk Two"), 300, 400);
        DVDProfile three = profile("333", "Desk Three");
        three.boxSetParent = "111";
        desktop.addProfile(three, 300, 400);
    }

    /**
     * Returns a bare profile typed Owned, so it appears on the Owned page once synced.
     */
    static DVDProfile profile(String upc, String title) {
        DVDProfile p = new DVDProfile();
        p.profileId = upc;
        p.title = title;
        p.collectionType = CollectionType.CollectionTypeOwned;
        return p;
    }

    /** Width and height of the front thumbnail of a profile. */
    static int[] thumbnail(String upc) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // With inJustDecodeBounds, decodeFile reads only the image header and fills outWidth and
        // outHeight without building a bitmap.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(AppContext.getActiveDatabase().getImagePath(upc, true), o);
        return new int[] { o.outWidth, o.outHeight };
    }

    static boolean checked(Activity a, int id) {
        // The cast lets any checkable view with that id be read, whether a toggle button or a
        // check box.
        return ((android.widget.CompoundButton) a.findViewById(id)).isChecked();
    }

    /** The settings toggles and media banners. */
    @Test
    public void togglesAndBannersTakeEffect() throws Exception {
        reset();
        startDesktop();
        ActivityMain a = wifiDatabase().get();
        openPage(a, "Settings");

        // The "All" row is present at first. Turning tbtnAllCategory off removes it from the menu
        // at once, as navRows shows.
        assertTrue(navRows(a).contains("All"));
        assertTrue(checked(a, R.id.tbtnAllCategory));
        click(a, R.id.tbtnAllCategory);
        assertFalse(navRows(a).contains("All"));

        // Box-set contents are nested in their set, and a title not yet released counts down.
        openPage(a, "Owned");
        // Nesting is on at first, so Desk Three, the child of Desk One, has no row of its own.
        assertFalse(listRows(a).contains("Desk Three"));
        // Switches the list to Details before the badge is read.
        showDetails(a);
        View badge = listRow(a, "Desk One").findViewById(R.id.tvPrereleaseBadge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("10", ((TextView) badge).getText().toString());
        openPage(a, "Settings");
        // Both toggles are flipped in one visit. The next Owned page then lists Desk Three on its
        // own row and hides the badge.
        click(a, R.id.tbtnNestBoxSets);
        click(a, R.id.tbtnPrereleaseCountdown);
        openPage(a, "Owned");
        assertTrue(listRows(a).contains("Desk Three"));
        assertEquals(View.GONE, listRow(a, "Desk One").findViewById(R.id.tvPrereleaseBadge).getVisibility());
        openPage(a, "Settings");

        // Banners: Auto when never set; Off and On, each with a rebuild, change the thumbnails.
        assertEquals("Auto", ((TextView) a.findViewById(R.id.btnMediaBanners)).getText().toString());
        // Picking Off relabels the button before the rebuild prompt is answered. The prompt's
        // positive button starts the rebuild whose output thumbnail reads.
        click(a, R.id.btnMediaBanners);
        clickDialogText("Off");
        assertEquals("Off", ((TextView) a.findViewById(R.id.btnMediaBanners)).getText().toString());
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        int[] plain = thumbnail("111");
        // Without banners the front thumbnail is 88 by 117. With banners On the test requires only
        // that it be taller.
        assertEquals(88, plain[0]);
        assertEquals(117, plain[1]);
        click(a, R.id.btnMediaBanners);
        clickDialogText("On");
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        assertTrue(thumbnail("111")[1] > plain[1]);

        // High-resolution thumbnails are off on this small screen until turned on.
        assertFalse(checked(a, R.id.tbtnHiResThumbs));
        // Turning high resolution on and confirming the rebuild doubles the width, from 88 to 176.
        click(a, R.id.tbtnHiResThumbs);
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        assertEquals(176, thumbnail("111")[0]);
    }

    /** About; a local database has no parental control; the Filter Sets button opens the sets. */
    @Test
    public void aboutShowsVersionAndOpensThePages() {
        reset();
        ActivityMain a = createLocalDatabase("Home").get();
        openPage(a, "Settings");
        // A local database has no parental control, so its button is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.btnParentalControl).getVisibility());
        click(a, R.id.btnFilterSets);
        assertTrue(shown(a) instanceof FragmentFilterSetList);
        openPage(a, "Settings");
        click(a, R.id.btnAbout);
        assertEquals("Version 1.0, Build 1", ((TextView) a.findViewById(R.id.txtVersion)).getText().toString());
        // buttons and pages are parallel arrays: entry i pairs a button with the ref value
        // expected at the end of the link it opens.
        int[] buttons = { R.id.btnSupport, R.id.btnDVDProWin, R.id.btnLicense };
        String[] pages = { "androidSupport", "desktopinfo", "androidLicense" };
        for (int i = 0; i < buttons.length; i++) {
            click(a, buttons[i]);
            // getNextStartedActivity takes the intent off the queue, so each loop turn sees only
            // the click it just made.
            Intent page = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals("http://www.vendor.example/iPhone/InAppLinks.aspx?ref=" + pages[i], page.getDataString());
        }
    }

    /** The titles of the rows of the list page shown. */
    static List<String> listRows(ActivityMain a) {
        ListView list = ((ListFragment) shown(a)).getListView();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.row_title);
            // A row without row_title gives "", which keeps indices aligned with the adapter so
            // that listRow can use indexOf.
            rows.add(title == null ? "" : title.getText().toString());
        }
        return rows;
    }

    /** The row of the list page shown whose title is this. */
    static View listRow(ActivityMain a, String title) {
        ListView list = ((ListFragment) shown(a)).getListView();
        // The row view is built fresh from the adapter, so its badge and text reflect the current
        // settings.
        return list.getAdapter().getView(listRows(a).indexOf(title), null, list);
    }

    /** The collection list's Display mode → Details, as the user picks it in the action bar. */
    static void showDetails(ActivityMain a) {
        // Menu item 2 opens an action mode that the shown fragment keeps in its actionMode field.
        // The Details item is found there by title.
        clickMenuItem(a, 2);
        ActionMode mode = ReflectionHelpers.getField(shown(a), "actionMode");
        Menu menu = mode.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals("Details")) {
                // Invokes the item's wrapped native menu item through reflection, as a tap would.
                ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(menu.getItem(i), "mNativeItem"), "invoke");
                // Lets the list reload finish before the caller reads its rows. If no item is
                // titled Details, the AssertionError below ends the test.
                waitForTasks();
                return;
            }
        }
        throw new AssertionError("no Details item");
    }

    /** The subject and message set in Settings are those of the reminder e-mail. */
    @Test
    public void loanReminderUsesTheTextSet() {
        CollectionFixture f = create();
        ActivityMain a = f.main.get();
        openPage(a, "Settings");
        click(a, R.id.btnLoanReminderFormat);
        // The defaults are the subject "Loan reminder" and a legend that lists the placeholders,
        // such as $due.
        assertEquals("Loan reminder", ((TextView) a.findViewById(R.id.txtSubject)).getText().toString());
        assertTrue(((TextView) a.findViewById(R.id.tvLegend)).getText().toString().contains("$due - "));
        type(a, R.id.txtSubject, "Please return $title");
        type(a, R.id.txtMessageBody, "Hi $fname $lname, the $media $title ($borrowed) is due $due.");
        // Menu item 2001 leaves the format page, and Settings is shown again.
        clickMenuItem(a, 2001);
        assertTrue(shown(a) instanceof FragmentSettings);

        // Owned → Alpha Film → Loan → a new user Ann Lee picked → Loan → Send reminder.
        openPage(a, "Owned");
        clickRow(((ListFragment) shown(a)).getListView(), listRows(a).indexOf(OWNED_TITLE));
        click(a, R.id.btnLoan);
        // The main activity is paused and stopped while the user list runs on top of it; returnTo
        // brings it back afterwards.
        f.main.pause().stop();
        ActivityController<ActivityUserList> users = follow(a, ActivityUserList.class);
        Activity u = users.get();
        // In the user list, menu 1 then 2 opens the editor for a new user, menu 0 saves, and row 0
        // picks the user just added.
        clickMenuItem(u, 1);
        clickMenuItem(u, 2);
        type(u, R.id.txtFirstName, "Ann");
        type(u, R.id.txtLastName, "Lee");
        type(u, R.id.txtEmail, "ann@example.org");
        clickMenuItem(u, 0);
        clickRow(u, R.id.lvUsers, 0);
        users.pause().stop().destroy();
        returnTo(f.main);
        click(a, R.id.btnLoan);
        clickDialogText("Send reminder");
        // The started intent carries the e-mail intent in its EXTRA_INTENT extra.
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("ann@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Placeholders in the subject stay as typed, while those in the body are filled in below.
        assertEquals("Please return $title", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String today = AppContext.formatDateLong(AppContext.getToday());
        // The due date is today plus 7 days and $borrowed becomes today's long date, so the body
        // reads "the DVD Alpha Film (today) is due (today + 7)."
        String due = AppContext.formatDateLong(AppContext.addDays(AppContext.getToday(), 7));
        assertEquals("Hi Ann Lee, the DVD Alpha Film (" + today + ") is due " + due + ".", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Types a password into the parental control dialog and presses OK. */
    static void password(String text) {
        ((TextView) shadowOf(latestAlert()).getView()).setText(text);
        // The positive button submits whatever text was set on the dialog's view.
        clickAlert(AlertDialog.BUTTON_POSITIVE);
    }

    /** The desktop's parental control hides adult titles until turned off with its password. */
    @Test
    public void parentalControlNeedsThePasswordToTurnOff() throws Exception {
        reset();
        startDesktop();
        DVDProfile adult = profile("444", "Desk Adult");
        adult.genres[0] = 3;
        desktop.addProfile(adult, 300, 400);
        // The password "Kids" and both enable flags are set on the desktop. After the sync, the
        // adult profile 444 is kept off the Owned list.
        desktop.setParentalControl("Kids", true, true, AdultRating.AdultRatingDef18);
        ActivityController<ActivityMain> main = wifiDatabase();
        ActivityMain a = main.get();
        openPage(a, "Owned");
        assertTrue(listRows(a).contains("Desk Two"));
        assertFalse(listRows(a).contains("Desk Adult"));

        openPage(a, "Settings");
        click(a, R.id.btnParentalControl);
        // A Wi-Fi database shows the pc_configure_win text, and both toggles start on as the
        // desktop set them.
        assertEquals(a.getString(R.string.pc_configure_win), ((TextView) a.findViewById(R.id.tvPCDescription)).getText().toString());
        assertTrue(checked(a, R.id.tbtnEnable) && checked(a, R.id.tbtnEnableAtStartup));
        // "At start-up" off takes the password (upper and lower case alike).
        click(a, R.id.tbtnEnableAtStartup);
        // The lower-case "kids" is accepted, so the password is matched without regard to case.
        // The preference is saved false at once.
        password("kids");
        assertFalse(checked(a, R.id.tbtnEnableAtStartup));
        assertFalse(AppContext.getPrefBoolean("PCEnableAtStart", true));
        // "Enable" off: a wrong password puts the toggle back on, the right one turns it off.
        click(a, R.id.tbtnEnable);
        // A wrong password shows a notice and puts the toggle back on. The right one, typed as
        // "Kids", turns it off and shows the adult title.
        password("adults");
        assertTrue(noticeShown(a, a.getString(R.string.incorrect_password_entered_)));
        assertTrue(checked(a, R.id.tbtnEnable));
        assertTrue(AppContext.getInstance2().enabledAtStart);
        click(a, R.id.tbtnEnable);
        password("Kids");
        assertFalse(checked(a, R.id.tbtnEnable));
        openPage(a, "Owned");
        assertTrue(listRows(a).contains("Desk Adult"));

        // Started again, parental control stays off; "Enable" turns it on at once, with no password.
        main.pause().stop().destroy();
        // The activity is destroyed and started again after reset, and the off state survives the
        // restart.
        reset();
        a = startMain().get();
        openPage(a, "Owned");
        assertTrue(listRows(a).contains("Desk Adult"));
        openPage(a, "Settings");
        click(a, R.id.btnParentalControl);
        assertFalse(checked(a, R.id.tbtnEnable));
        // Turning parental control on needs no password and hides the adult title again.
        click(a, R.id.tbtnEnable);
        openPage(a, "Owned");
        assertFalse(listRows(a).contains("Desk Adult"));
    }

    /** The thumbnail rebuild with progress and cancel. */
    @Test
    public void thumbnailRebuildShowsProgressAndCanBeCancelled() throws Exception {
        reset();
        startDesktop();
        ActivityMain a = wifiDatabase().get();
        openPage(a, "Settings");
        // The page's view is kept so that its keep-screen-on flag can be checked. The flag is on
        // only while a rebuild runs.
        View page = shown(a).getView();

        click(a, R.id.tbtnHiResThumbs);
        assertEquals(a.getString(R.string.rebuild_thumbnails_now_), shadowOf(latestAlert()).getTitle().toString());
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The maximum is 3, one per synced profile; progress reached 3, and the dialog closed when
        // the rebuild finished.
        assertEquals(3, progress.getMax());
        assertEquals(3, progress.getProgress());
        assertFalse(progress.isShowing());
        assertFalse(page.getKeepScreenOn());
        assertEquals(176, thumbnail("111")[0]);
        assertEquals(176, thumbnail("222")[0]);

        // Held tasks: the rebuild has not run when the user cancels its dialog.
        final List<Runnable> held = new ArrayList<Runnable>();
        // From here on, AsyncTask work is queued in held instead of run, so the test decides when
        // each rebuild actually runs.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        click(a, R.id.tbtnHiResThumbs);
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertTrue(page.getKeepScreenOn());
        // This second click turned high resolution off. Cancelling before the task runs clears the
        // screen flag, and running the held task afterwards leaves the width at 176, so the
        // cancelled rebuild changes nothing.
        progress.cancel();
        waitForTasks();
        assertFalse(page.getKeepScreenOn());
        held.remove(0).run();
        waitForTasks();
        assertEquals(176, thumbnail("111")[0]);

        // Leaving the page stops a running rebuild and closes its dialog.
        click(a, R.id.tbtnHiResThumbs);
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The third click turned high resolution on. Opening another page closes the running
        // rebuild's dialog; the held task is then run to empty the queue.
        openPage(a, "Charts");
        assertFalse(progress.isShowing());
        held.remove(0).run();
        waitForTasks();
    }
}
