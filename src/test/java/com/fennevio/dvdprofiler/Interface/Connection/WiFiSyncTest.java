/*
 * Drives Wi-Fi database setup, the connection test and the Wi-Fi update through Robolectric
 * against a local desktop server that serves two profiles and records the sync commands it
 * receives. Each test starts with a local database named Home and a desktop server with its own
 * password. The public static helpers let other tests drive the same path: navigate the menu, add
 * a database, read and tap list rows, set up Wi-Fi, open the new database's update screen and run
 * an update. setUpWiFi must run before openWiFiDatabase's save, and update expects the update
 * screen from openWiFiDatabase or openUpdate, with main stopped behind it.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import static com.fennevio.dvdprofiler.CollectionFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fennevio.dvdprofiler.ActivityMain;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Model.constants.CollectionType;
import com.fennevio.dvdprofiler.Model.constants.SyncCommand;
import com.fennevio.dvdprofiler.Model.sync.CollectionSync;
import com.fennevio.dvdprofiler.util.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.ServerSocket;
import javax.imageio.ImageIO;

import standin.desktop.DesktopStandIn;

/** Wi-Fi setup, the connection test and the Wi-Fi update, against the desktop stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WiFiSyncTest {
    /**
     * Each test gets a new temporary folder; the desktop server's folder is created in it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private DesktopStandIn desktop;
    private ActivityController<ActivityMain> main;

    @Before
    public void setUp() throws Exception {
        reset();
        // The folder's name, Den PC, is the name the Wi-Fi setup later offers for the new
        // database.
        desktop = DesktopStandIn.start(0, folder.newFolder("Den PC"), "secret");
        desktop.addProfile("111", "Desk One", CollectionType.CollectionTypeOwned, 300, 400);
        desktop.addProfile("222", "Desk Two", CollectionType.CollectionTypeWishList, 300, 400);
        // The active local database the Wi-Fi database is added beside.
        main = createLocalDatabase("Home");
    }

    @After
    public void tearDown() {
        // Stopped after every test so the next test's server starts clean.
        desktop.stop();
    }

    /** Picks a row of the navigation menu; a negative row counts from the end (-2: Databases). */
    public static void navigate(int row) {
        ListView menu = AppContext.getInstance2().navMenu.getListView();
        // A negative row is counted from the end, so with five menu rows -2 becomes 3.
        if (row < 0) row += menu.getAdapter().getCount();
        // A freshly built row view is clicked, with the row number passed as both position and id.
        menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
        // Waits for background tasks so the page the row opens is ready for the next step.
        waitForTasks();
    }

    /** Nav menu → Databases → menu Add: the wizard of a new database. */
    public static ActivityController<ActivityDatabaseEdit> addDatabase(ActivityController<ActivityMain> main) {
        navigate(-2);
        // Menu item 1 on the databases page is Add.
        clickMenuItem(main.get(), 1);
        // Main is stopped before following so the edit screen starts as it would over a stopped
        // main.
        main.pause().stop();
        return follow(main.get(), ActivityDatabaseEdit.class);
    }

    private static StringBuilder texts(View v, StringBuilder text) {
        // Each TextView's text is wrapped in bars, depth first, so a row showing "Desk One" then
        // "Edited notes" gives "|Desk One||Edited notes|".
        if (v instanceof TextView) text.append('|').append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), text);
        return text;
    }

    private static ListView shownList(Activity a) {
        // The shown fragment must be a ListFragment inside a FragmentActivity; any other screen
        // makes these casts throw.
        return ((ListFragment) shown((FragmentActivity) a)).getListView();
    }

    /** The texts of the rows of the list page shown, a line a row. */
    public static String rows(Activity a) {
        ListView list = shownList(a);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            texts(list.getAdapter().getView(i, null, list), text).append('\n');
        // Collapses the double bars between texts: "|Desk One||Edited notes|" becomes "|Desk
        // One|Edited notes|".
        return text.toString().replace("||", "|");
    }

    /** Taps the row of the list page shown that shows this text. */
    public static void clickRowWith(Activity a, String text) {
        ListView list = shownList(a);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The bars make this match a TextView's whole text only, so "All" does not match a
            // longer text that merely contains it.
            if (texts(row, new StringBuilder()).indexOf("|" + text + "|") >= 0) {
                // The id passed is the adapter's own item id, unlike navigate, which passes the
                // row number.
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                waitForTasks();
                // Only the first matching row is tapped.
                return;
            }
        }
        // With no matching row the test fails rather than carrying on.
        fail("no row " + text);
    }

    private static String title(AlertDialog d) {
        return shadowOf(d).getTitle().toString();
    }

    /**
     * Databases → Add → Wi-Fi → intro → settings: the connection test with a port nothing listens
     * on, with a wrong password, then with the right one; then internal storage when asked.
     */
    private static ActivityController<ActivityDatabaseEdit> setUpWiFi(ActivityController<ActivityMain> main,
            DesktopStandIn desktop, String password) throws Exception {
        ActivityController<ActivityDatabaseEdit> edit = addDatabase(main);
        Activity a = edit.get();
        click(a, R.id.btnWiFi);
        click(a, R.id.btnContinue);
        // A socket bound to port 0 gets a free port from the system; closing it leaves that port
        // with nothing listening.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        type(a, R.id.txtServer, "127.0.0.1");
        type(a, R.id.txtPort, String.valueOf(closed.getLocalPort()));
        type(a, R.id.txtPass, password);
        click(a, R.id.btnContinue);
        // The closed port gives the connection-entry error, not the password error.
        assertTrue(noticeShown(a, a.getString(R.string.connection_entry_error)));
        type(a, R.id.txtPort, String.valueOf(desktop.port()));
        // Prefixing "wrong" makes this differ from the right password for any value passed.
        type(a, R.id.txtPass, "wrong" + password);
        click(a, R.id.btnContinue);
        assertTrue(noticeShown(a, a.getString(R.string.connection_error_password)));
        type(a, R.id.txtPass, password);
        click(a, R.id.btnContinue);
        assertEquals(a.getString(R.string.conn_success), title(latestAlert()));
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        // The storage choice is clicked only when the page shows it.
        if (a.findViewById(R.id.btnInternalStorage) != null) click(a, R.id.btnInternalStorage);
        return edit;
    }

    /**
     * A new Wi-Fi database on the desktop stand-in, saved under the name offered and opened:
     * "open and update?" Yes leads to the update screen, returned. {@code main} shows the
     * databases page, stopped.
     */
    public static ActivityController<ActivityUpdateDatabase> openWiFiDatabase(ActivityController<ActivityMain> main,
            DesktopStandIn desktop, String password) throws Exception {
        ActivityController<ActivityDatabaseEdit> edit = setUpWiFi(main, desktop, password);
        // Save asks "open and update?", and Yes opens the new database and its update screen.
        click(edit.get(), R.id.btnSave);
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        // The edit screen is destroyed and main resumed before main is stopped again, so the
        // update screen is followed from a stopped main.
        edit.pause().stop().destroy();
        returnTo(main);
        main.pause().stop();
        return follow(main.get(), ActivityUpdateDatabase.class);
    }

    /** Update on the update screen; closes its "complete" dialog and the screen, back to main. */
    public static void update(ActivityController<ActivityMain> main, ActivityController<ActivityUpdateDatabase> update) {
        Activity u = update.get();
        click(u, R.id.btnUpdate);
        assertEquals(u.getString(R.string.update_complete), title(latestAlert()));
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        // After the "complete" dialog the update screen finishes itself, and main is resumed
        // behind it.
        assertTrue(u.isFinishing());
        update.pause().stop().destroy();
        returnTo(main);
    }

    /** The update screen from the category list's menu. */
    private ActivityController<ActivityUpdateDatabase> openUpdate() {
        navigate(0);
        // Menu item 2 on the category list opens the update screen.
        clickMenuItem(main.get(), 2);
        main.pause().stop();
        return follow(main.get(), ActivityUpdateDatabase.class);
    }

    /** As a user: a note on "Desk One", then "Desk Two" removed from the collection. */
    private void changeLocally() {
        Activity a = main.get();
        // Both changes start from the "All" row of the category list.
        clickRowWith(a, "All");
        clickRowWith(a, "Desk One");
        click(a, R.id.btnNotesEdit);
        type(a, R.id.etNotes, "Lent to Ann");
        clickMenuItem(a, 2);
        // Back to the category list before finding the second profile.
        navigate(0);
        clickRowWith(a, "All");
        clickRowWith(a, "Desk Two");
        clickMenuItem(a, 2);
        // The removal asks for confirmation; Yes removes the profile.
        clickAlert(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void wifiSetupTestsTheConnectionAndSavesTheDatabase() throws Exception {
        ActivityController<ActivityDatabaseEdit> edit = setUpWiFi(main, desktop, "secret");
        Activity a = edit.get();
        // The name offered is the desktop database's name.
        assertEquals("Den PC", ((TextView) a.findViewById(R.id.txtName)).getText().toString());
        click(a, R.id.btnSave);
        assertEquals(a.getString(R.string.open_and_update_this_database_), shadowOf(latestAlert()).getMessage().toString());
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        CollectionSync db = AppContext.getActiveDatabase();
        assertEquals("Den PC", db.userName);
        // The saved database keeps the address in lastSyncHash and the password in serverName, as
        // these asserts read them.
        assertEquals("127.0.0.1", db.lastSyncHash);
        assertEquals(desktop.port(), db.serverPort);
        assertEquals("secret", db.serverName);
        // The database's task "change settings": its saved settings, tested again.
        edit.pause().stop().destroy();
        returnTo(main);
        navigate(-2);
        clickRowWith(main.get(), "Den PC");
        main.pause().stop();
        a = follow(main.get(), ActivityDatabaseEdit.class).get();
        // Change settings reopens the Wi-Fi settings filled from the saved database, so Continue
        // alone passes the connection test.
        click(a, R.id.btnChangeSettings);
        assertEquals("127.0.0.1", ((TextView) a.findViewById(R.id.txtServer)).getText().toString());
        click(a, R.id.btnContinue);
        assertEquals(a.getString(R.string.conn_success), title(latestAlert()));
    }

    @Test
    public void wifiUpdateCopiesTheCollectionAndSendsTheLocalChanges() throws Exception {
        desktop.addUser("Ann", "Lee");
        desktop.addRetailer("Corner Shop");
        update(main, openWiFiDatabase(main, desktop, "secret"));
        CollectionSync db = AppContext.getActiveDatabase();
        assertNotNull(db.getDvdProfile().findUser("Ann", "Lee"));
        assertNotNull(db.loadCollectionData().findByName("Corner Shop"));
        assertEquals("Desk One", db.getTitle("111"));
        assertEquals(CollectionType.CollectionTypeWishList, db.getCollectionType("222"));
        assertTrue(new File(db.getImageFile("222", false)).exists());
        // The last command the desktop receives in an update is sign-out.
        assertEquals(SyncCommand.sccSignOut, desktop.received.get(desktop.received.size() - 1));
        changeLocally();
        desktop.addProfile("333", "Desk Three", CollectionType.CollectionTypeOwned, 300, 400);
        update(main, openUpdate());
        // The local removal reached the desktop: it no longer has 222.
        assertNull(desktop.profile("222"));
        assertEquals("Lent to Ann", desktop.profile("111").notes);
        assertEquals("Lent to Ann", db.loadDvdRecord("111", false).notes);
        // After sending, no local changes are left pending.
        assertFalse(db.hasChanges());
        // The profile added on the desktop between the two updates arrives in the second one.
        assertEquals("Desk Three", db.getTitle("333"));
    }

    @Test
    public void pendingChangesAreListedAndCanBeDropped() throws Exception {
        update(main, openWiFiDatabase(main, desktop, "secret"));
        changeLocally();
        ActivityController<ActivityUpdateDatabase> update = openUpdate();
        Activity u = update.get();
        click(u, R.id.ibtnViewChanges);
        // The changes page lists global changes, then each changed profile, one row each in the
        // bar form built by rows().
        assertEquals("|Global changes|\n|Removed profile|Desk Two|\n|Profile changes|\n|Desk One|Edited notes|\n", rows(u));
        u.onBackPressed();
        waitForTasks();
        // Turning off sending changes makes Update ask first whether to update without them.
        click(u, R.id.tbtnSendChanges);
        click(u, R.id.btnUpdate);
        assertEquals(u.getString(R.string.update_without_sending_changes_), title(latestAlert()));
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        assertEquals(u.getString(R.string.update_complete), title(latestAlert()));
        CollectionSync db = AppContext.getActiveDatabase();
        assertEquals("Desk Two", db.getTitle("222"));
        // The dropped note is gone locally too: the update brought the desktop's empty notes back.
        assertEquals("", db.loadDvdRecord("111", false).notes);
        assertFalse(db.hasChanges());
        // The desktop still has 222, since the removal was never sent.
        assertNotNull(desktop.profile("222"));
    }

    /** More options → image size row {@code size}; back on the update screen, which asks to resync. */
    private static void chooseImageSize(Activity u, int size) {
        click(u, R.id.btnMoreOptions);
        click(u, R.id.btnMaxImageSize);
        // size is a row of the image-size list, not a pixel count.
        shadowOf(latestAlert()).clickOnItem(size);
        waitForTasks();
        u.onBackPressed();
        waitForTasks();
        // Leaving the options after a size change asks whether to resync the images.
        assertEquals(u.getString(R.string.max_resolution_changed), title(latestAlert()));
    }

    private static int width(String image) throws Exception {
        return ImageIO.read(new File(image)).getWidth();
    }

    @Test
    public void updateOptionsSetImageSizeCoverSidesAndResyncAll() throws Exception {
        ActivityController<ActivityUpdateDatabase> update = openWiFiDatabase(main, desktop, "secret");
        Activity u = update.get();
        chooseImageSize(u, 0);
        // Declining the resync keeps the images as they are.
        clickAlert(AlertDialog.BUTTON_NEGATIVE);
        click(u, R.id.btnMoreOptions);
        // Toggles the back covers before the first update.
        click(u, R.id.tbtnBackImages);
        u.onBackPressed();
        waitForTasks();
        update(main, update);
        CollectionSync db = AppContext.getActiveDatabase();
        // Size row 0 gives covers 80 pixels wide.
        assertEquals(80, width(db.getImageFile("111", true)));
        // The other cover variant of 111 is not stored after this update.
        assertFalse(new File(db.getImageFile("111", false)).exists());
        // A larger size: only "resync all images" fetches the unchanged covers again.
        update = openUpdate();
        chooseImageSize(update.get(), 2);
        // Accepting the resync fetches the unchanged covers again, now at 180 pixels for size row
        // 2.
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        update(main, update);
        assertEquals(180, width(db.getImageFile("111", true)));
        // With no cover side wanted the update still completes, asking for no covers.
        update = openUpdate();
        click(update.get(), R.id.btnMoreOptions);
        // The front covers turned off too leaves no cover side wanted.
        click(update.get(), R.id.tbtnFrontImages);
        update.get().onBackPressed();
        waitForTasks();
        // Cleared so only this update's commands are checked.
        desktop.received.clear();
        update(main, update);
        assertFalse(desktop.received.contains(SyncCommand.sccGetCoverImages));
    }

    @Test
    public void cancelStopsTheUpdateBeforeTheProfilesAreCopied() throws Exception {
        Activity u = openWiFiDatabase(main, desktop, "secret").get();
        // performClick returns true only when the button has a click listener.
        assertTrue(u.findViewById(R.id.btnUpdate).performClick());
        u.onBackPressed();
        assertEquals(u.getString(R.string.cancel_update_), shadowOf(latestAlert()).getMessage().toString());
        // No keeps the update going and the screen open.
        latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(u.isFinishing());
        // The Cancel button asks the same question as Back.
        assertTrue(u.findViewById(R.id.btnCancel).performClick());
        assertEquals(u.getString(R.string.cancel_update_), shadowOf(latestAlert()).getMessage().toString());
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        assertTrue(u.isFinishing());
        // The update stopped before the profiles were asked for, and no profile file was written
        // for 111.
        assertFalse(desktop.received.contains(SyncCommand.sccGetDVDs));
        assertFalse(new File(AppContext.getActiveDatabase().getDoiFile("111")).exists());
    }
}
