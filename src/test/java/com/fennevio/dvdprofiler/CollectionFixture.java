package com.fennevio.dvdprofiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennevio.dvdprofiler.Interface.AddToCollection.ActivityAddCustomEntry;
import com.fennevio.dvdprofiler.Interface.AddToCollection.ActivityAddToCollection;
import com.fennevio.dvdprofiler.Interface.InitialInterview.ActivityInitialInterview;
import com.fennevio.dvdprofiler.Interface.Personalize.ActivityPersonalize;
import com.fennevio.dvdprofiler.Model.sync.CollectionSync;
import com.fennevio.dvdprofiler.util.AppContext;
import com.pelleren.CrashMode;
import com.pelleren.PellerenSdk;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared test set-up: a clean app for each test, waiting for
 * background tasks, dialogs and ActionBarSherlock menu items, and a local collection filled
 * through the app's own screens (first-run interview, Add to collection, custom entry,
 * personalize).
 */
public final class CollectionFixture {

    /** Name of the local database that {@link #create()} makes. */
    public static final String DATABASE_NAME = "Test Collection";
    /** Owned, UPC typed in, locality United States, bought for 19.99. */
    public static final String OWNED_TITLE = "Alpha Film";
    public static final String OWNED_UPC = "012345678905";
    /** Wish list, "No UPC" (the app makes the id, M0). */
    public static final String WISH_TITLE = "Beta Film";
    /** Ordered, UPC typed in, locality Canada (so the id is UPC + ".1"), 12.50. */
    public static final String ORDERED_TITLE = "Gamma Film";
    public static final String ORDERED_UPC = "5012345678900";

    /** The launcher activity, resumed and showing the category list. */
    public ActivityController<ActivityMain> main;
    /**
     * These are the ids as the app made them, read in addCustomProfile. They can differ from the
     * typed UPC (wish list M0, ordered UPC + ".1").
     */
    public String ownedId, wishId, orderedId;

    /** Uncaught exceptions of any thread since {@link #reset()}; waitForTasks fails on one. */
    public static final List<Throwable> crashes = new ArrayList<Throwable>();
    /**
     * This is the AsyncTask thread. Each reset shuts the old one down, dropping its queued tasks,
     * and starts a new one.
     */
    private static ExecutorService pool;
    /**
     * Counts tasks handed to pool and not yet finished; waitForTasks waits for zero.
     */
    private static final AtomicInteger running = new AtomicInteger();

    /** Clean app: call first in every test (@Before). */
    public static void reset() {
        // Static singletons are nulled so an earlier test's app state doesn't carry over. The
        // fields go by name, so renaming one fails here as an AssertionError.
        setStatic("com.fennevio.dvdprofiler.util.AppContext", "instance");
        setStatic("com.pelleren.PellerenSdk", "psdk");
        setStatic("com.pelleren.util.CrashReporter", "instance");
        // The handler runs on other threads, so every access to crashes locks it.
        synchronized (crashes) {
            crashes.clear();
        }
        // Stands for the runtime's own handler, behind the crash SDK's one.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            synchronized (crashes) {
                crashes.add(e);
            }
        });
        if (pool != null) pool.shutdownNow();
        pool = Executors.newSingleThreadExecutor();
        // Tasks the old pool dropped never reach their finally block, so the count starts again
        // from zero.
        running.set(0);
        // AsyncTasks run on one real background thread (as execute() does), counted so that
        // waitForTasks knows when they are done.
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            // The task is counted on the caller's thread before queuing, so waitForTasks can't see
            // zero between execute() and the task starting.
            running.incrementAndGet();
            pool.execute(() -> {
                try {
                    r.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
    }

    private static void setStatic(String className, String field) {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until no AsyncTask is running and nothing is due on it. */
    public static void waitForTasks() {
        // A hung task fails the test after 30 seconds instead of blocking it.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Idling runs the results that tasks posted to the main looper, and these can start
            // further tasks, hence the loop.
            shadowOf(Looper.getMainLooper()).idle();
            // Both checks happen in one pass. An AsyncTask posts its result during run(), before
            // the finally block lowers running, so zero with an idle looper leaves nothing
            // pending.
            if (running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) break;
            assertTrue("background tasks still running", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Crashes are checked only once tasks settle, so a crash on the background thread fails
        // the test with its cause.
        synchronized (crashes) {
            if (!crashes.isEmpty()) throw new AssertionError("uncaught exception", crashes.get(0));
        }
    }

    /** Launches ActivityMain as the launcher does and waits for its start-up tasks. */
    public static ActivityController<ActivityMain> startMain() {
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        waitForTasks();
        // A crash in a later test step reaches the test (crashes) instead of ending the JVM.
        PellerenSdk.getInstance(RuntimeEnvironment.getApplication(), null).setLayoutMode(CrashMode.DEFAULT);
        return main;
    }

    /** Starts (create, start, resume) the activity that {@code from} started last. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        // Taking the intent removes it from the shadow's queue, so each started activity can be
        // followed only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(type, next).setup();
        waitForTasks();
        return c;
    }

    /** Clicks the view with this id in the activity, then waits for tasks. */
    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("no view " + id, v);
        v.performClick();
        waitForTasks();
    }

    /** The fragment shown in R.id.fragment_container (pending transactions done first). */
    public static Fragment shown(FragmentActivity a) {
        // Without this, a just-committed replace would still show the old fragment.
        a.getSupportFragmentManager().executePendingTransactions();
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Whether a notice (AppContext.showToastRes: a PopupNotice) with this text lies over the activity's content. */
    public static boolean noticeShown(Activity a, String text) {
        // Only direct children of the content view are searched.
        ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        }
        return false;
    }

    /** Types text into the EditText with this id (the text watchers run). */
    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks row {@code position} of the list view with this id, as a tap does. */
    public static void clickRow(Activity a, int listId, int position) {
        ListView list = (ListView) a.findViewById(listId);
        assertNotNull("no list " + listId, list);
        clickRow(list, position);
    }

    /** Clicks row {@code position} of this list (e.g. {@code ((ListFragment) shown(a)).getListView()}). */
    public static void clickRow(ListView list, int position) {
        // The row view comes from the adapter, so the click doesn't depend on the list having laid
        // out that row.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        waitForTasks();
    }

    /**
     * Picks an options-menu item of an ActionBarSherlock activity (its fragments' items included):
     * the menu is built and prepared as the window does, then the item is selected.
     */
    public static boolean clickMenuItem(Activity a, int itemId) {
        RoboMenu menu = new RoboMenu(a);
        // The menu is created and then prepared, as the window does, so items added or hidden
        // while preparing match what a user would see.
        a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        MenuItem item = menu.findItem(itemId);
        assertNotNull("no menu item " + itemId, item);
        boolean handled = a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        waitForTasks();
        return handled;
    }

    /** The AlertDialog shown last and still showing. */
    public static AlertDialog latestAlert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no alert dialog", d);
        // A dismissed latest alert fails here rather than taking a click silently.
        assertTrue("alert dialog not showing", d.isShowing());
        return d;
    }

    /** Clicks a button of the latest AlertDialog (AlertDialog.BUTTON_POSITIVE, ...). */
    public static void clickAlert(int which) {
        latestAlert().getButton(which).performClick();
        waitForTasks();
    }

    /** Clicks the view showing this text in the latest dialog (e.g. a DialogIconChoices row). */
    public static void clickDialogText(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        List<String> seen = new ArrayList<String>();
        // Every text visited lands in seen, so a miss lists what the dialog did show.
        View v = findText(d.getWindow().getDecorView(), text, seen);
        assertNotNull("no \"" + text + "\" in the dialog, only " + seen, v);
        v.performClick();
        waitForTasks();
    }

    /**
     * The search is depth-first: the first match in view order wins, and seen stops growing there.
     */
    private static View findText(View v, String text, List<String> seen) {
        if (v instanceof TextView) {
            seen.add(((TextView) v).getText().toString());
            if (text.equals(((TextView) v).getText().toString())) return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text, seen);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * First run: the interview ActivityMain opens, "start new" → local database → internal
     * storage → name → Save; then ActivityMain comes back showing the category list.
     */
    public static ActivityController<ActivityMain> createLocalDatabase(String name) {
        ActivityController<ActivityMain> main = startMain();
        // The interview covers main, so main is paused and stopped first, as on a device.
        main.pause().stop();
        ActivityController<ActivityInitialInterview> interview = follow(main.get(), ActivityInitialInterview.class);
        Activity a = interview.get();
        click(a, R.id.btnGetStarted);
        click(a, R.id.btnStartNewCollection);
        click(a, R.id.btnLocalDatabase);
        // The storage step is taken only when its button exists.
        if (a.findViewById(R.id.btnInternalStorage) != null) click(a, R.id.btnInternalStorage);
        type(a, R.id.txtName, name);
        click(a, R.id.btnSave);
        assertTrue("interview not finished", a.isFinishing());
        interview.pause().stop().destroy();
        // The order is restart, deliver the interview's result, then resume, the order in which a
        // returning activity gets onActivityResult.
        main.restart();
        shadowOf(main.get()).receiveResult(interview.getIntent(), shadowOf(a).getResultCode(), null);
        main.resume();
        waitForTasks();
        return main;
    }

    /** Brings a stopped activity back to the front (restart, start, resume). */
    public static void returnTo(ActivityController<? extends Activity> c) {
        c.restart().resume();
        waitForTasks();
    }

    /**
     * Adds a custom profile from the category list: menu Add → "custom entry" → title, UPC (null
     * = "No UPC"), locality row (-1 = keep) → Done → personalize: category, price (null = keep) →
     * Done. Returns the new profile's id.
     */
    public static String addCustomProfile(ActivityController<ActivityMain> main, String title, String upc,
            int localityRow, String category, String price) {
        // Menu item 1 of the category list is Add.
        clickMenuItem(main.get(), 1);
        main.pause().stop();
        ActivityController<ActivityAddToCollection> add = follow(main.get(), ActivityAddToCollection.class);
        // Row 3 is the custom entry choice.
        clickRow(add.get(), android.R.id.list, 3);
        add.pause().stop();
        ActivityController<ActivityAddCustomEntry> entry = follow(add.get(), ActivityAddCustomEntry.class);
        Activity e = entry.get();
        type(e, R.id.txtTitle, title);
        if (upc == null) click(e, R.id.tbtnNoUPC);
        else type(e, R.id.txtUPC, upc);
        if (localityRow >= 0) {
            click(e, R.id.btnLocality);
            clickRow(e, android.R.id.list, localityRow);
        }
        clickMenuItem(e, 0);
        assertTrue("custom entry not saved", e.isFinishing());
        // peek leaves the intent queued for follow below. The id comes from its "upc" extra
        // because the app may derive it (M0, UPC + ".1").
        Intent next = shadowOf(e).peekNextStartedActivity();
        String id = next.getStringExtra("upc");
        entry.pause().stop().destroy();
        ActivityController<ActivityPersonalize> personalize = follow(e, ActivityPersonalize.class);
        Activity p = personalize.get();
        click(p, R.id.btnMoveDestination);
        clickDialogText(category);
        if (price != null) type(p, R.id.editPurchPriceAmount, price);
        clickMenuItem(p, 0);
        clickAlert(AlertDialog.BUTTON_POSITIVE); // the beta dialog's OK closes personalize
        assertTrue("personalize not closed", p.isFinishing());
        personalize.pause().stop().destroy();
        returnTo(add);
        // Back closes Add to collection and returns to main.
        add.get().onBackPressed();
        add.pause().stop().destroy();
        returnTo(main);
        return id;
    }

    /** Clean app, a local database and three profiles (owned, wish list, ordered). */
    public static CollectionFixture create() {
        reset();
        CollectionFixture f = new CollectionFixture();
        f.main = createLocalDatabase(DATABASE_NAME);
        // Locality row 0 is United States and row 1 is Canada; -1 keeps the default.
        f.ownedId = addCustomProfile(f.main, OWNED_TITLE, OWNED_UPC, 0, "Owned", "19.99");
        f.wishId = addCustomProfile(f.main, WISH_TITLE, null, -1, "Wish list", null);
        f.orderedId = addCustomProfile(f.main, ORDERED_TITLE, ORDERED_UPC, 1, "Ordered", "12.50");
        return f;
    }

    /** The active database (its SQLite database: {@code database().getDatabase()}). */
    public CollectionSync database() {
        return AppContext.getActiveDatabase();
    }
}
