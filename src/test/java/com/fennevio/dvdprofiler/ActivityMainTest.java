/*
 * Robolectric tests of ActivityMain's start and its sliding navigation menu. The first makes a
 * local database, clears the app's static state and starts again, then checks that no interview
 * opens, the category list is shown and the menu rows are in order. The second opens every menu
 * row through the home item and checks the page class shown and that the menu closes.
 */
package com.fennevio.dvdprofiler;

import static com.fennevio.dvdprofiler.CollectionFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.Window;
import android.widget.ListAdapter;

import com.fennevio.dvdprofiler.Interface.Browse.FragmentBrowseCategories;
import com.fennevio.dvdprofiler.Interface.Charts.FragmentCharts;
import com.fennevio.dvdprofiler.Interface.Settings.FragmentSettings;
import com.fennevio.dvdprofiler.Model.constants.CollectionType;
import com.fennevio.dvdprofiler.util.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

/** The start (the README's start command runs this) and the navigation menu. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    private static FragmentNavMenu navMenu(ActivityMain main) {
        // The menu's list fragment lives in R.id.menu_frame, apart from the page container that
        // shown() reads.
        return (FragmentNavMenu) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
    }

    private static String rowTitles(ListAdapter rows) {
        StringBuilder titles = new StringBuilder();
        // Each title is followed by '|', so nine rows give nine bars and the whole order compares
        // as one string.
        for (int i = 0; i < rows.getCount(); i++) titles.append(((NavMenuItem) rows.getItem(i)).title).append('|');
        return titles.toString();
    }

    @Test
    public void startShowsTheCategoriesWithTheNavigationMenuBehind() {
        reset();
        createLocalDatabase("Home");
        // reset nulls the AppContext and crash SDK singletons but leaves the files written, so
        // startMain finds the database made above.
        reset(); // the app is started again: its database is kept
        ActivityController<ActivityMain> main = startMain();
        ActivityMain a = main.get();
        // Null means ActivityMain started no other activity.
        assertNull("no interview once a database exists", shadowOf(a).getNextStartedActivity());
        assertTrue(new File(a.getFilesDir(), "AppData/Localities.xod").exists());
        assertEquals("Home", AppContext.getActiveDatabase().userName);

        Fragment page = shown(a);
        assertTrue(page instanceof FragmentCollectionCategoryList);
        ListAdapter categories = ((ListFragment) page).getListAdapter();
        // One category row per collection count, with row 1 the owned category.
        assertEquals(AppContext.getActiveCollection().getCount(), categories.getCount());
        assertEquals(CollectionType.CollectionTypeOwned, ((CategoryItem) categories.getItem(1)).collectionType);

        // The menu starts closed; only the home item opens it.
        assertFalse(a.getSlidingMenu().isMenuShowing());
        assertEquals("Collection|All|Owned|Ordered|Wish list|Browse|Charts|Databases|Settings|",
                rowTitles(navMenu(a).getListAdapter()));
    }

    @Test
    public void eachNavigationRowOpensItsPageAndClosesTheMenu() {
        reset();
        ActivityMain a = createLocalDatabase("Home").get();
        // Index i is the page class expected for menu row i.
        Class<?>[] pages = { FragmentCollectionCategoryList.class, FragmentCollectionList.class,
                FragmentCollectionList.class, FragmentCollectionList.class, FragmentCollectionList.class,
                FragmentBrowseCategories.class, FragmentCharts.class, FragmentDatabaseList.class,
                FragmentSettings.class };
        assertEquals(pages.length, navMenu(a).getListAdapter().getCount());
        // Rows run from last to first; each pass opens the menu with the home item, taps the row
        // and expects its page with the menu closed.
        for (int row = pages.length - 1; row >= 0; row--) {
            a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
            assertTrue(a.getSlidingMenu().isMenuShowing());
            clickRow(navMenu(a).getListView(), row);
            assertEquals(pages[row], shown(a).getClass());
            assertFalse(a.getSlidingMenu().isMenuShowing());
        }
        // Tapping Owned passes its collectionType's ordinal to the page as the int argument "CT".
        NavMenuItem owned = (NavMenuItem) navMenu(a).getListAdapter().getItem(2);
        clickRow(navMenu(a).getListView(), 2);
        assertEquals(owned.collectionType.ordinal(), shown(a).getArguments().getInt("CT"));
    }
}
