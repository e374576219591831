/*
 * Robolectric tests that walk the browse screens of ActivityMain from the category list through
 * value levels to a leaf list, and compare the rows they reach with the profiles each test added.
 * The static helpers at the bottom always act on whichever ListFragment is on top of the back
 * stack. openBrowse taps into the category list, list/row/rows read that fragment's adapter, and
 * back pops one level and waits. Each back call undoes one tap, so the number of backs before a
 * click on the category list must match how deep the test went.
 */
package com.fennevio.dvdprofiler.Interface.Browse;

import static com.fennevio.dvdprofiler.CollectionFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.fennevio.dvdprofiler.ActivityMain;
import com.fennevio.dvdprofiler.CollectionFixture;
import com.fennevio.dvdprofiler.CollectionScreensTest;
import com.fennevio.dvdprofiler.FragmentCollectionList;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Model.DVD.AudioInfo;
import com.fennevio.dvdprofiler.Model.DVD.CastCredit;
import com.fennevio.dvdprofiler.Model.DVD.CrewCredit;
import com.fennevio.dvdprofiler.Model.DVD.DVDProfile;
import com.fennevio.dvdprofiler.Model.sync.CollectionSync;
import com.fennevio.dvdprofiler.util.AppContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

/** Browse: categories, their values and drill-down, date ranges, cast and crew. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
	/**
	 * Gives each test fresh folders for the online or desktop collection files that the fixture
	 * reads profiles from.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The categories; decade → year, genre → genre pair, a feature, rating system → rating, and a
	 * watched, audio, country or media value lead to a leaf, whose list shows the matching owned profiles.
	 */
	@Test
	public void browseCategoriesAndValues() throws Exception {
		CollectionFixture f = create();
		ActivityMain a = f.main.get();
		// Delta is given one value per tested category: year 1994 for decade and year, genres 1
		// and 2 for a genre pair, a trailer for features, a country of origin and a Czech audio
		// track.
		DVDProfile delta = new DVDProfile();
		delta.profileId = "036000291452.1";
		delta.title = "Delta Film";
		delta.productionYear = 1994;
		delta.genres[0] = 1;
		delta.genres[1] = 2;
		delta.hasTrailer = true;
		delta.countryOfOrigin = 2;
		AudioInfo czech = new AudioInfo();
		czech.languageCode = 24;
		delta.audioTracks.add(czech);
		CollectionScreensTest.addOnlineProfile(f, folder.newFolder(), delta);
		openBrowse(a);
		// The positions of these fourteen rows are the indexes clicked below: 12 is production
		// years, 10 genres, 6 features, 13 ratings, 3 upcoming, 7 cast and 9 crew.
		assertEquals(Arrays.asList("Browse by status", "Loan status", "Watched status", "Browse upcoming", "Browse collection",
				"Audio tracks", "Features", "Cast", "Country of origin", "Crew", "Genres", "Media types", "Production years",
				"Ratings"), rows(a));
		// Stopping and returning runs the activity's restart path; the count check shows the
		// category rows are built once and not appended again.
		f.main.pause().stop();
		returnTo(f.main);
		assertEquals(14, rows(a).size()); // not added again by the restart

		// Production years first groups by decade, so 1994 shows up as "1990s" at row 2, after the
		// decades header and a blank row.
		clickRow(list(a), 12);
		assertEquals(Arrays.asList(a.getString(R.string.decades), a.getString(R.string.blank), "1990s"), rows(a));
		clickRow(list(a), 2);
		assertEquals(Arrays.asList("1990s", String.format(a.getString(R.string.all_ds), 1990), "1994"), rows(a));
		clickRow(list(a), 2);
		// The leaf is a FragmentCollectionList flagged as browsing, with the setting name "PYs",
		// and it is titled with the chosen year.
		FragmentCollectionList leaf = (FragmentCollectionList) shown(a);
		assertTrue(leaf.getArguments().getBoolean("IsBrowsing"));
		assertEquals("PYs", leaf.getArguments().getString("BrowseSettingName"));
		assertEquals("1994", a.getTitle().toString());
		assertEquals(Arrays.asList("D", "Delta Film", "1 entry"), CollectionScreensTest.rows(leaf));
		// Two backs leave the leaf and the year level, so row 1 below is the decades level's blank
		// row.
		back(a);
		back(a);
		clickRow(list(a), 1);
		// Browse covers the owned categories.
		assertEquals(Arrays.asList("A", OWNED_TITLE, "1 entry"), CollectionScreensTest.rows((FragmentCollectionList) shown(a)));

		back(a);
		back(a);
		clickRow(list(a), 10);
		// Genre names come from DVDProfile and rows are found by text, so the test does not depend
		// on the genre order or names.
		String first = DVDProfile.getGenreName(1), second = DVDProfile.getGenreName(2);
		clickRow(list(a), rows(a).indexOf(first));
		// Because delta has genres 1 and 2, the first genre's level holds its header, an "all" row
		// and the pair "second/first".
		assertEquals(Arrays.asList(first, String.format(a.getString(R.string.all_s), first), second + "/" + first), rows(a));
		clickRow(list(a), 2);
		assertEquals(Arrays.asList("D", "Delta Film", "1 entry"), CollectionScreensTest.rows((FragmentCollectionList) shown(a)));

		// Three backs are needed here, one each for the leaf, the pair level and the genre level.
		back(a);
		back(a);
		back(a);
		clickRow(list(a), 6);
		clickRow(list(a), rows(a).indexOf(a.getString(R.string.feature_trailers)));
		assertEquals(Arrays.asList("D", "Delta Film", "1 entry"), CollectionScreensTest.rows((FragmentCollectionList) shown(a)));

		back(a);
		back(a);
		clickRow(list(a), 13);
		assertEquals(Arrays.asList("Not rated", "Not rated", "United States", "MPAA", "Canada"), rows(a).subList(0, 5));
		// Row 3 is the MPAA system; its level holds a blank header and the single rating "G".
		clickRow(list(a), 3);
		assertEquals(Arrays.asList("", "G"), rows(a));
		clickRow(list(a), 1);
		assertEquals(Arrays.asList("A", OWNED_TITLE, "1 entry"), CollectionScreensTest.rows((FragmentCollectionList) shown(a)));

		// Watched, audio, country of origin and media type: a value lists its profiles; upcoming opens the online list.
		back(a);
		back(a);
		back(a);
		// The positions of the watched, audio, country and media categories; each value is found
		// by its text, and contains is used because other profiles may also match.
		int[] categories = { 2, 5, 8, 11 };
		String[] values = { "Never watched", "Czech", "United Kingdom", "DVD" };
		for (int i = 0; i < categories.length; i++) {
			clickRow(list(a), categories[i]);
			clickRow(list(a), rows(a).indexOf(values[i]));
			assertTrue(CollectionScreensTest.rows((FragmentCollectionList) shown(a)).contains("Delta Film"));
			back(a);
			back(a);
		}
		// Row 3 leads to the upcoming list, flagged with "upcoming" and "browsing", and not to a
		// value level.
		clickRow(list(a), 3);
		assertTrue(shown(a).getArguments().getBoolean("upcoming") && shown(a).getArguments().getBoolean("browsing"));
	}

	/** Tags browse by their tree, a tag's list shows its profiles; the all-tags search needs every tag. */
	@Test
	public void browseTags() throws Exception {
		// One profile carries both the parent tag and its child, the other only the parent, so
		// parent and child lists differ.
		DVDProfile one = CollectionScreensTest.owned("111", "Desk One"), two = CollectionScreensTest.owned("222", "Desk Two");
		one.tags.addAll(Arrays.asList("Favorites", "Favorites/Classics"));
		two.tags.add("Favorites");
		ActivityController<ActivityMain> main = CollectionScreensTest.desktopCollection(folder.newFolder("Den PC"), one, two);
		ActivityMain a = main.get();
		openBrowse(a);
		// With tags in the collection a fifteenth category, "Tags", follows the fourteen fixed
		// ones.
		assertEquals("Tags", rows(a).get(14));
		clickRow(list(a), 14);
		assertEquals(Arrays.asList("", "Favorites"), rows(a));
		clickRow(list(a), 1);
		assertEquals(Arrays.asList("D", "Desk One", "Desk Two", "2 entries"), CollectionScreensTest.rows((FragmentCollectionList) shown(a)));
		back(a);
		// The details button of the Favorites row drills into its child tags instead of opening
		// its list; the level loads in a task, hence the wait.
		row(a, 1).findViewById(R.id.row_btnDetails).performClick();
		waitForTasks();
		assertEquals(Arrays.asList("", "Favorites/Classics"), rows(a));
		clickRow(list(a), 1);
		assertEquals(Arrays.asList("D", "Desk One", "1 entry"), CollectionScreensTest.rows((FragmentCollectionList) shown(a)));

		CollectionSync db = AppContext.getActiveDatabase();
		// The tag query takes comma-separated tag ids; with false only the profile holding both
		// tags comes back, with true both profiles do.
		String both = db.getTagId("Favorites") + "," + db.getTagId("Favorites/Classics");
		assertEquals(Arrays.asList("111"), db.getProfileIdsForTags(both, false));
		assertEquals(2, db.getProfileIdsForTags(both, true).size());
	}

	/** A date-range choice of a browse value is kept and applied to its list. */
	@Test
	public void dateRange() {
		CollectionFixture f = create();
		ActivityMain a = f.main.get();
		CollectionScreensTest.loanOwnedProfileToAnn(f);
		// Flag 1 pops inclusively to the root, so the scan below starts from the main screen.
		a.getSupportFragmentManager().popBackStack(null, 1);
		waitForTasks();
		CollectionScreensTest.withBackCamera();
		CollectionScreensTest.scan(f.main, OWNED_UPC);
		// Returning the loan gives the owned profile a loan history for the loan status category.
		clickDialogText(a.getString(R.string.return_from_loan));
		clickAlert(android.app.AlertDialog.BUTTON_NEGATIVE);
		openBrowse(a);
		clickRow(list(a), 1);
		// Only row 3 of the loan status level offers a date-range button; row 1 has none.
		assertEquals(View.VISIBLE, row(a, 3).findViewById(R.id.row_btnDetails).getVisibility());
		assertEquals(View.GONE, row(a, 1).findViewById(R.id.row_btnDetails).getVisibility());

		row(a, 3).findViewById(R.id.row_btnDetails).performClick();
		waitForTasks();
		assertTrue(shown(a) instanceof FragmentBrowseDateRange);
		assertEquals(7, list(a).getAdapter().getCount());
		// Row 3 of the seven ranges is checked as the current choice before any pick.
		assertEquals(View.VISIBLE, row(a, 3).findViewById(R.id.row_check).getVisibility());
		clickRow(list(a), 0);
		// Picking row 0 stores 0 under a key built from the category and value and returns to the
		// browse level.
		assertEquals(0, AppContext.getPrefInt("BrowseSettings;Loaned;2;1", -1));

		assertTrue(shown(a) instanceof FragmentBrowseCollection);
		row(a, 3).findViewById(R.id.row_btnDetails).performClick();
		waitForTasks();
		assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.row_check).getVisibility());
		// Reopened, the range list reflects the stored choice: row 0 checked, row 3 no longer.
		assertEquals(View.INVISIBLE, row(a, 3).findViewById(R.id.row_check).getVisibility());
		back(a);

		clickRow(list(a), 3);
		assertEquals(Arrays.asList("A", OWNED_TITLE, "1 entry"), CollectionScreensTest.rows((FragmentCollectionList) shown(a)));
		back(a);
		clickRow(list(a), 1);
		assertEquals(Arrays.asList("0 entries"), CollectionScreensTest.rows((FragmentCollectionList) shown(a)));
	}

	/** Cast and crew of the collection, searched by name (a newer search cancels the one running); a credit's filmography. */
	@Test
	public void creditSearchAndFilmography() throws Exception {
		CollectionFixture f = create();
		ActivityMain a = f.main.get();
		DVDProfile delta = new DVDProfile();
		delta.profileId = "036000291452.1";
		delta.title = "Delta Film";
		CastCredit actor = new CastCredit();
		actor.firstName = "Jane";
		actor.lastName = "Roe";
		delta.cast.add(actor);
		CrewCredit director = new CrewCredit();
		director.firstName = "John";
		director.lastName = "Doe";
		director.jobCode = 1;
		delta.crew.add(director);
		CollectionScreensTest.addOnlineProfile(f, folder.newFolder(), delta);
		openBrowse(a);

		clickRow(list(a), 7);
		assertTrue(shown(a) instanceof FragmentBrowseCredits);
		assertEquals(a.getString(R.string.browse_cast), a.getTitle().toString());
		assertEquals(Arrays.asList("Jane Roe"), rows(a));
		assertEquals(a.getString(R.string.credited_in_1_entry), ((TextView) row(a, 0).findViewById(R.id.row_details)).getText().toString());
		SearchView search = searchView(a);
		// Each query starts a CreditSearchTask; setting a second query before tasks run cancels
		// the first, so only the "Ro" search reaches the adapter.
		search.setQuery("Z", false);
		CreditSearchTask first = ((FragmentBrowseCredits) shown(a)).searchTask;
		search.setQuery("Ro", false);
		assertTrue(first.isCancelled());
		waitForTasks();
		assertEquals("Ro", ((CreditAdapter) list(a).getAdapter()).query);
		assertEquals(Arrays.asList("Jane Roe"), rows(a));
		search.setQuery("Jo", false);
		waitForTasks();
		// "Jo" matches no cast credit, because John Doe is only crew.
		assertEquals(new ArrayList<String>(), rows(a));

		// The empty query restores the full list so that row 0 is Jane Roe again.
		search.setQuery("", false);
		waitForTasks();
		clickRow(list(a), 0);
		FragmentCollectionList films = (FragmentCollectionList) shown(a);
		assertEquals("Jane Roe", a.getTitle().toString());
		assertEquals(Arrays.asList("D", "Delta Film", "1 entry"), CollectionScreensTest.rows(films));
		// Row 1 is the film because row 0 is the "D" header; filmography rows show the credit's
		// role panel.
		assertEquals(View.VISIBLE, CollectionScreensTest.row(films, 1).findViewById(R.id.row_film_role_pnl).getVisibility());

		back(a);
		back(a);
		// Two backs leave the filmography and the cast list; row 9 is crew.
		clickRow(list(a), 9);
		assertEquals(a.getString(R.string.browse_crew), a.getTitle().toString());
		assertEquals(Arrays.asList("John Doe"), rows(a));
		clickRow(list(a), 0);
		films = (FragmentCollectionList) shown(a);
		assertEquals(director.getJobTitle(), ((TextView) CollectionScreensTest.row(films, 1).findViewById(R.id.row_film_role)).getText().toString());
	}

	/** The search field of the screen's options menu, built as the window builds it. */
	static SearchView searchView(ActivityMain a) {
		// The menu is created and prepared as the window would do it, so the action views exist
		// before they are searched.
		RoboMenu menu = new RoboMenu(a);
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		// ABS hands the native item its SearchView inside a collapsible-view wrapper.
		for (int i = 0; i < menu.size(); i++) {
			View view = menu.getItem(i).getActionView();
			if (view instanceof ViewGroup && ((ViewGroup) view).getChildAt(0) instanceof SearchView)
				return (SearchView) ((ViewGroup) view).getChildAt(0);
		}
		// Reached only when no menu item's action view wraps a SearchView.
		throw new AssertionError("no search field");
	}

	static void openBrowse(ActivityMain a) {
		clickRow(a, android.R.id.list, 5); // the navigation menu comes first
		assertTrue(shown(a) instanceof FragmentBrowseCategories);
	}

	static void back(ActivityMain a) {
		// The pop is asynchronous; waiting lets it finish before the next read of the shown
		// fragment.
		a.getSupportFragmentManager().popBackStack();
		waitForTasks();
	}

	static ListView list(ActivityMain a) {
		return ((ListFragment) shown(a)).getListView();
	}

	static View row(ActivityMain a, int position) {
		// A null convertView makes the adapter build a new row each call, so the returned view
		// reflects the adapter's current state.
		return list(a).getAdapter().getView(position, null, list(a));
	}

	/** Each row's header, name or title text. */
	static List<String> rows(ActivityMain a) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list(a).getAdapter().getCount(); i++) {
			View row = row(a, i);
			// Category rows have a category-name view; other rows fall back to their title view.
			TextView name = (TextView) row.findViewById(R.id.row_category_name);
			rows.add((name != null ? name : (TextView) row.findViewById(R.id.row_title)).getText().toString());
		}
		return rows;
	}
}
