/*
 * Robolectric tests of the databases page and ActivityDatabaseEdit: adding a database through its
 * wizard, then renaming, retyping, opening and deleting databases. setUp starts each test with a
 * local "Home" database and mounted external storage. Each edit session follows one pattern:
 * openTasks goes to the page, taps a row, stops main and follows the started edit activity, and
 * saveName saves, answers the open prompt, destroys the edit screen and returns to main. The
 * second test then restarts from reset to check what was saved.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import static com.fennevio.dvdprofiler.CollectionFixture.*;
import static com.fennevio.dvdprofiler.Interface.Connection.WiFiSyncTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;

import com.fennevio.dvdprofiler.ActivityMain;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Model.constants.StorageLocation;
import com.fennevio.dvdprofiler.Model.sync.CollectionSync;
import com.fennevio.dvdprofiler.util.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The databases page: the add-database wizard and a database's tasks, kept across a restart. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseListTest {
    /**
     * Replaced by a fresh controller when the second test simulates a restart.
     */
    private ActivityController<ActivityMain> main;

    @Before
    public void setUp() {
        reset();
        // External storage must read as mounted for the media-card storage choice to be used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        main = createLocalDatabase("Home");
    }

    /** Taps the database row {@code name} on the databases page: its tasks. */
    private ActivityController<ActivityDatabaseEdit> openTasks(String name) {
        navigate(-2);
        clickRowWith(main.get(), name);
        // Main is stopped before following the started activity, as the platform does when another
        // activity covers it.
        main.pause().stop();
        return follow(main.get(), ActivityDatabaseEdit.class);
    }

    /** Saves the name screen and answers "open it?"; the edit screen closes. */
    private void saveName(ActivityController<ActivityDatabaseEdit> edit, String name, int answer) {
        Activity a = edit.get();
        type(a, R.id.txtName, name);
        click(a, R.id.btnSave);
        // A positive answer makes the saved database active; a negative one leaves the current
        // database active.
        clickAlert(answer);
        assertTrue(a.isFinishing());
        // Destroying the edit screen and returning to main means the next step acts on the
        // databases page again.
        edit.pause().stop().destroy();
        returnTo(main);
    }

    @Test
    public void addDatabaseWizardAsksTypeStorageAndName() {
        ActivityController<ActivityDatabaseEdit> edit = addDatabase(main);
        Activity a = edit.get();
        click(a, R.id.btnHelpMeChoose);
        Intent help = shadowOf(a).getNextStartedActivity();
        assertEquals("http://www.collectionapp.example/iPhone/DBTypes.aspx", help.getDataString());
        click(a, R.id.btnLocal);
        click(a, R.id.btnMediaCardInternal);
        assertEquals(a.getString(R.string.local_collection), findText(a, R.id.txtName));
        // A name of only a space is refused with the name-required notice and the screen stays
        // open, so saveName can still enter a valid name.
        type(a, R.id.txtName, " ");
        click(a, R.id.btnSave);
        assertTrue(noticeShown(a, a.getString(R.string.name_required)));
        saveName(edit, "Card", AlertDialog.BUTTON_POSITIVE);
        CollectionSync card = AppContext.getActiveDatabase();
        assertEquals("Card", card.userName);
        assertEquals(StorageLocation.InternalSDCard, card.storageLocation);
        // Media-card storage places the data under external storage and adds a .nomedia file to
        // the profiles folder.
        assertTrue(card.getDataDirectory().startsWith(Environment.getExternalStorageDirectory().toString()));
        assertTrue(new File(card.getProfilesDir(), ".nomedia").exists());
        navigate(-2);
        assertTrue(rows(main.get()).contains("|Home|Local Collection|\n|Card|Local Collection|\n"));
    }

    private static String findText(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void databaseTasksRenameChangeTypeOpenAndDeleteSurviveARestart() {
        ActivityController<ActivityDatabaseEdit> edit = addDatabase(main);
        click(edit.get(), R.id.btnLocal);
        click(edit.get(), R.id.btnInternalStorage);
        saveName(edit, "Shelf", AlertDialog.BUTTON_NEGATIVE);
        // The negative answer kept Home active, so this is Home's folder, checked later to be gone
        // after Home is deleted.
        String homeFolder = AppContext.getActiveDatabase().getDataDirectory();

        edit = openTasks("Shelf");
        assertEquals("Shelf", findText(edit.get(), R.id.tvEntryName));
        click(edit.get(), R.id.btnRename);
        saveName(edit, "Shelf 2", AlertDialog.BUTTON_NEGATIVE);
        edit = openTasks("Shelf 2");
        click(edit.get(), R.id.btnChangeType);
        click(edit.get(), R.id.btnLocal);
        saveName(edit, "Shelf 3", AlertDialog.BUTTON_NEGATIVE);
        edit = openTasks("Shelf 3");
        click(edit.get(), R.id.btnOpen);
        assertTrue(edit.get().isFinishing());
        edit.pause().stop().destroy();
        returnTo(main);
        assertEquals("Shelf 3", AppContext.getActiveDatabase().userName);
        String shelfFolder = AppContext.getActiveDatabase().getDataDirectory();

        edit = openTasks("Home");
        click(edit.get(), R.id.btnDelete);
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        assertTrue(edit.get().isFinishing());
        // Deleting a database removes its data folder from disk.
        assertFalse(new File(homeFolder).exists());
        edit.pause().stop().destroy();
        main.pause().stop().destroy();

        // Reset and a new main simulate a restart: only Shelf 3 should remain, still active and
        // still using the same folder.
        reset();
        main = startMain();
        assertEquals(1, AppContext.getInstance2().collectionStore.connections.size());
        CollectionSync shelf = AppContext.getActiveDatabase();
        assertEquals("Shelf 3", shelf.userName);
        assertEquals(shelfFolder, shelf.getDataDirectory());
    }
}
