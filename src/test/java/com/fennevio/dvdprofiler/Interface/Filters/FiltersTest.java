package com.fennevio.dvdprofiler.Interface.Filters;

import static com.fennevio.dvdprofiler.CollectionFixture.clickAlert;
import static com.fennevio.dvdprofiler.CollectionFixture.click;
import static com.fennevio.dvdprofiler.CollectionFixture.clickMenuItem;
import static com.fennevio.dvdprofiler.CollectionFixture.clickRow;
import static com.fennevio.dvdprofiler.CollectionFixture.follow;
import static com.fennevio.dvdprofiler.CollectionFixture.latestAlert;
import static com.fennevio.dvdprofiler.CollectionFixture.noticeShown;
import static com.fennevio.dvdprofiler.CollectionFixture.shown;
import static com.fennevio.dvdprofiler.CollectionFixture.type;
import static com.fennevio.dvdprofiler.CollectionFixture.waitForTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.fennevio.dvdprofiler.ActivityMain;
import com.fennevio.dvdprofiler.CollectionFixture;
import com.fennevio.dvdprofiler.CollectionScreensTest;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Model.Collection.CollectionFilter;
import com.fennevio.dvdprofiler.Model.Collection.CollectionFilter2;
import com.fennevio.dvdprofiler.Model.DVD.DVDProfile;
import com.fennevio.dvdprofiler.Model.constants.SortOrder;
import com.fennevio.dvdprofiler.util.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/** The filter editor's pickers and the filter sets. */
@RunWith(RobolectricTestRunner.class)
public class FiltersTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Opens the active-filter editor as the collection list's search bar does. */
	static FragmentActivity openFilters(String fileName) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityFilters.class);
		intent.putExtra("fileName", fileName);
		FragmentActivity a = Robolectric.buildActivity(ActivityFilters.class, intent).setup().get();
		waitForTasks();
		return a;
	}

	/** "Add a filter", then the type picker's row. */
	static void newFilterOfType(FragmentActivity a, int typeRow) {
		clickRow(a, android.R.id.list, 0);
		click(a, R.id.btnFilterType);
		clickRow(a, android.R.id.list, typeRow);
	}

	static List<String> filterRows(FragmentActivity a) {
		ListView list = (ListView) a.findViewById(android.R.id.list);
		List<String> rows = new ArrayList<String>();
		for (int i = 2; i < list.getAdapter().getCount(); i++) {
			rows.add(((CollectionFilter) list.getAdapter().getItem(i)).getDescription());
		}
		return rows;
	}

	static String valueText(FragmentActivity a) {
		return ((Button) a.findViewById(R.id.btnValue)).getText().toString();
	}

	/**
	 * The type picker (15 types, the current one checked) and the value pickers of genres,
	 * media, ratings, locality and country, and the date; Done is offered only with a value.
	 */
	@Test
	public void typeAndValuePickers() {
		CollectionFixture.create();
		FragmentActivity a = openFilters(AppContext.getActiveFiltersPath());
		clickRow(a, android.R.id.list, 0);
		assertFalse("no text, no Done", hasDone(a));
		type(a, R.id.editValue, "Al");
		assertTrue(hasDone(a));
		click(a, R.id.btnFilterType);
		assertTrue(shown(a) instanceof FragmentFilterTypeList);
		ListView types = (ListView) a.findViewById(android.R.id.list);
		assertEquals(15, types.getAdapter().getCount());
		assertEquals(TextView.VISIBLE, types.getAdapter().getView(14, null, types).findViewById(R.id.row_check).getVisibility());
		clickRow(a, android.R.id.list, 3); // genres
		assertTrue(shown(a) instanceof FragmentFilterEdit);
		assertFalse("genres: nothing picked yet", hasDone(a));
		click(a, R.id.btnValue);
		clickRow(a, android.R.id.list, 2);
		clickRow(a, android.R.id.list, 3);
		clickMenuItem(a, 0);
		assertEquals("Action, Adventure", valueText(a));
		clickMenuItem(a, 0);

		newFilterOfType(a, 7); // media
		click(a, R.id.btnValue);
		clickRow(a, android.R.id.list, 2);
		clickMenuItem(a, 0);
		a.findViewById(R.id.rbComparison3).performClick(); // none of
		clickMenuItem(a, 0);

		newFilterOfType(a, 10); // rating: "not rated", then the groups of the owned profiles
		click(a, R.id.btnValue);
		ListView ratings = (ListView) a.findViewById(android.R.id.list);
		assertEquals(4, ratings.getAdapter().getCount());
		clickRow(a, android.R.id.list, 3);
		clickMenuItem(a, 0);
		clickMenuItem(a, 0);

		newFilterOfType(a, 6); // locality: one pick leaves the picker
		click(a, R.id.btnValue);
		clickRow(a, android.R.id.list, 2);
		assertEquals("United Kingdom", valueText(a));
		clickMenuItem(a, 0);

		newFilterOfType(a, 1); // country of origin
		click(a, R.id.btnValue);
		clickRow(a, android.R.id.list, 1);
		a.findViewById(R.id.rbComparison2).performClick(); // not equal to
		clickMenuItem(a, 0);

		newFilterOfType(a, 11); // release date
		((DatePicker) a.findViewById(R.id.dpDate)).updateDate(2012, 4, 1);
		a.findViewById(R.id.rbComparison2).performClick(); // on
		clickMenuItem(a, 0);

		List<String> rows = filterRows(a);
		assertEquals("Genres Any of Action, Adventure", rows.get(0));
		assertEquals("Media type None of Blu-ray", rows.get(1));
		assertEquals("Rating Any of G", rows.get(2));
		assertEquals("Locality Equal to United Kingdom", rows.get(3));
		assertEquals("Country of origin Not United Kingdom", rows.get(4));
		assertEquals("Release date On " + AppContext.formatDateLong(AppContext.makeDate(2012, 4, 1)), rows.get(5));

		newFilterOfType(a, 8); // production year
		assertFalse("no year, no Done", hasDone(a));
	}

	/** Done on a set that can't be saved keeps the screen and its filters. */
	@Test
	public void failedSaveKeepsEdits() {
		CollectionFixture.create();
		FragmentActivity a = openFilters(new File(folder.getRoot(), "gone/set.flt").toString());
		clickRow(a, android.R.id.list, 0);
		type(a, R.id.editValue, "Al");
		clickMenuItem(a, 0);
		clickMenuItem(a, 1);
		assertFalse(a.isFinishing());
		assertEquals(1, filterRows(a).size());
		assertTrue(noticeShown(a, a.getString(R.string.unable_to_save_the_filter_set_)));
	}

	/** The tag picker of a tags filter, in a collection synced with tagged profiles; Done keeps the tag. */
	@Test
	public void tagValuePicker() throws Exception {
		DVDProfile one = CollectionScreensTest.owned("111", "Desk One"), two = CollectionScreensTest.owned("222", "Desk Two");
		one.tags.add("Favorites/Classics");
		two.tags.add("Favorites");
		CollectionScreensTest.desktopCollection(folder.newFolder("Den PC"), one, two);
		FragmentActivity a = openFilters(AppContext.getActiveFiltersPath());
		newFilterOfType(a, 13);
		click(a, R.id.btnValue);
		clickRow(a, android.R.id.list, 1); // Favorites/Classics
		clickMenuItem(a, 0);
		clickMenuItem(a, 0);
		clickMenuItem(a, 1);
		CollectionFilter saved = (CollectionFilter) loadSet(AppContext.getActiveFiltersPath()).items.get(0);
		assertEquals("Tags Any of Classics", saved.getDescription());
		assertEquals("(ZUPC IN ('111')) ", saved.buildWhereClause(new ArrayList<String>()));
	}

	static CollectionFilter2 loadSet(String path) throws Exception {
		CollectionFilter2 set = new CollectionFilter2();
		set.loadFromFile(path);
		return set;
	}

	static String[] setFiles() {
		return new File(AppContext.getFilterSetsDir()).list();
	}

	/**
	 * Filter sets (and loading one as the active filters): a new set is named, renamed, sorted,
	 * turned descending and given a filter; picking it loads its filters into the editor; delete
	 * asks and removes it.
	 */
	@Test
	public void filterSets() throws Exception {
		CollectionFixture.create();
		FragmentActivity a = openFilters(AppContext.getActiveFiltersPath());
		clickMenuItem(a, 2);
		assertTrue(shown(a) instanceof FragmentFilterSetList);
		clickMenuItem(a, 3); // edit
		clickMenuItem(a, 2); // add
		assertFalse("no name, no Save", a.findViewById(R.id.btnSave).isEnabled());
		type(a, R.id.txtName, "Kids");
		type(a, R.id.txtDescription, "For the kids");
		click(a, R.id.btnSave);
		String path = new File(AppContext.getFilterSetsDir(), "0.flt").toString();
		assertEquals("Kids", loadSet(path).name);

		clickRow(a, R.id.view_list, 0);
		assertTrue(shown(a) instanceof FragmentFilterSetTasks);
		assertEquals("For the kids", ((TextView) a.findViewById(R.id.tvDesc)).getText().toString());
		click(a, R.id.btnSort);
		shadowOf(latestAlert()).clickOnItem(SortOrder.ByTitle.ordinal());
		click(a, R.id.btnSortAscDesc);
		click(a, R.id.btnRename);
		type(a, R.id.txtName, "Children");
		click(a, R.id.btnSave);
		assertEquals("Children", ((TextView) a.findViewById(R.id.tvName)).getText().toString());
		CollectionFilter2 set = loadSet(path);
		assertEquals("Children", set.name);
		assertEquals(SortOrder.ByTitle, set.sortBy);
		assertFalse(set.ascending);

		click(a, R.id.btnEdit); // the set's own filters, in the same editor
		FragmentActivity edit = follow(a, ActivityFilters.class).get();
		newFilterOfType(edit, 14);
		type(edit, R.id.editValue, "Gam");
		clickMenuItem(edit, 0);
		clickMenuItem(edit, 1);
		assertTrue(edit.isFinishing());
		assertEquals(1, loadSet(path).items.size());

		a.onBackPressed();
		waitForTasks();
		clickMenuItem(a, 4); // done editing: a tap now picks the set
		clickRow(a, R.id.view_list, 0);
		assertTrue(shown(a) instanceof FragmentFilterList);
		assertEquals("[Title Starts with Gam]", filterRows(a).toString());

		clickMenuItem(a, 2);
		clickMenuItem(a, 3);
		clickRow(a, R.id.view_list, 0);
		click(a, R.id.btnDelete);
		clickAlert(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, setFiles().length);
		assertEquals(0, ((ListView) a.findViewById(R.id.view_list)).getAdapter().getCount());
	}

	/**
	 * The sets are exported into one file shared by e-mail; a received file is added to the
	 * sets, or replaces them, or is left alone (the main screen's import dialog).
	 */
	@Test
	public void exportAndImport() throws Exception {
		CollectionFixture.create();
		FragmentActivity a = openFilters(AppContext.getActiveFiltersPath());
		clickMenuItem(a, 2);
		clickMenuItem(a, 3);
		clickMenuItem(a, 1);
		assertEquals("nothing to export yet", a.getString(R.string.filter_set_export), shadowOf(latestAlert()).getTitle());
		clickAlert(AlertDialog.BUTTON_POSITIVE);
		clickMenuItem(a, 2);
		type(a, R.id.txtName, "Kids");
		click(a, R.id.btnSave);
		clickMenuItem(a, 1);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(new File(file.getPath()).length() > 0);

		ActivityMain main = importFile(file, AlertDialog.BUTTON_POSITIVE); // add
		assertTrue(noticeShown(main, a.getString(R.string.filter_sets_imported)));
		assertEquals(2, setFiles().length);
		importFile(file, AlertDialog.BUTTON_NEUTRAL); // replace
		assertEquals(1, setFiles().length);
		assertEquals("Kids", loadSet(new File(AppContext.getFilterSetsDir(), setFiles()[0]).toString()).name);
		importFile(file, AlertDialog.BUTTON_NEGATIVE); // cancel
		assertEquals(1, setFiles().length);
	}

	/** The main screen opened by a received file (VIEW), and a button of its import dialog. */
	static ActivityMain importFile(Uri file, int button) {
		Intent view = new Intent(Intent.ACTION_VIEW, file);
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class, view).setup().get();
		waitForTasks();
		assertEquals(main.getString(R.string.import_filter_sets_), shadowOf(latestAlert()).getMessage());
		clickAlert(button);
		return main;
	}

	/** Whether the menu offers Done (item 0), built as the window builds it. */
	static boolean hasDone(FragmentActivity a) {
		RoboMenu menu = new RoboMenu(a);
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu.findItem(0) != null;
	}
}
