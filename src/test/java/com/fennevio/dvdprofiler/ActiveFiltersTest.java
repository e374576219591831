/*
 * Robolectric test of the collection list's filters. It builds the three-profile fixture and opens
 * the filter editor from the list's action mode. There it adds, edits and deletes filters, then
 * checks that after Done the list keeps only the profile the remaining filter lets through.
 */
package com.fennevio.dvdprofiler;

import static com.fennevio.dvdprofiler.CollectionFixture.click;
import static com.fennevio.dvdprofiler.CollectionFixture.clickMenuItem;
import static com.fennevio.dvdprofiler.CollectionFixture.clickRow;
import static com.fennevio.dvdprofiler.CollectionFixture.follow;
import static com.fennevio.dvdprofiler.CollectionFixture.returnTo;
import static com.fennevio.dvdprofiler.CollectionFixture.shown;
import static com.fennevio.dvdprofiler.CollectionFixture.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fennevio.dvdprofiler.Interface.Filters.ActivityFilters;
import com.fennevio.dvdprofiler.Model.Collection.CollectionFilter;
import com.fennevio.dvdprofiler.Model.Collection.CollectionListEntry;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The active filters of the collection list. */
@RunWith(RobolectricTestRunner.class)
public class ActiveFiltersTest {

	/** The profile ids the collection list shows (its header and count rows left out). */
	static List<String> profiles(FragmentCollectionList list) {
		ListAdapter adapter = list.getListView().getAdapter();
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			CollectionListEntry entry = (CollectionListEntry) adapter.getItem(i);
			// Selected or expanded entries are the skipped rows; for the rest, name holds the
			// profile id, compared later with f.orderedId.
			if (!entry.selected && !entry.expanded) ids.add(entry.name);
		}
		return ids;
	}

	/** The filters the editor lists (below its "add" and header rows). */
	static List<String> filters(Activity a) {
		ListAdapter adapter = ((ListView) a.findViewById(android.R.id.list)).getAdapter();
		List<String> rows = new ArrayList<String>();
		// Index 2 is the first filter, so an editor with no filters gives an empty list.
		for (int i = 2; i < adapter.getCount(); i++) {
			rows.add(((CollectionFilter) adapter.getItem(i)).getDescription());
		}
		return rows;
	}

	/**
	 * From the search bar's "more", filters are added, edited and deleted; Done saves them
	 * and the collection list shows only what they let through.
	 */
	@Test
	public void filtersNarrowTheCollectionList() {
		CollectionFixture f = CollectionFixture.create();
		// Opening All lists every fixture profile, hence the count of 3.
		clickRow(((ListFragment) shown(f.main.get())).getListView(), 0); // All
		FragmentCollectionList list = (FragmentCollectionList) shown(f.main.get());
		assertEquals(3, profiles(list).size());
		// Item 3 brings up the list's action mode. Main is paused and stopped before that mode's
		// item 3 starts ActivityFilters, as when another activity covers it.
		clickMenuItem(f.main.get(), 3);
		f.main.pause().stop();
		assertTrue(list.actionMode.getMenu().performIdentifierAction(3, 0));
		Activity a = follow(f.main.get(), ActivityFilters.class).get();

		// Row 0 is the add row; menu item 0 saves the new filter, and row 2 reopens it with its
		// value kept.
		clickRow(a, android.R.id.list, 0);
		type(a, R.id.editValue, "Gam");
		clickMenuItem(a, 0);
		clickRow(a, android.R.id.list, 2);
		assertEquals("Gam", ((EditText) a.findViewById(R.id.editValue)).getText().toString());
		// Saving after switching to contains edits that filter in place, so the list at 698 holds
		// one title filter, not two.
		a.findViewById(R.id.rbComparison2).performClick(); // contains
		type(a, R.id.editValue, "mm");
		clickMenuItem(a, 0);
		clickRow(a, android.R.id.list, 0);
		// A second filter from the add row, set to row 8 of the type list; the delete button is
		// hidden because the filter is not yet saved.
		click(a, R.id.btnFilterType);
		clickRow(a, android.R.id.list, 8); // production year, less than
		assertEquals(View.GONE, a.findViewById(R.id.btnDelete).getVisibility());
		type(a, R.id.editValue, "2000");
		clickMenuItem(a, 0);
		assertEquals("[Title Contains mm, Production year Less than 2000]", filters(a).toString());
		// Row 3 is the second filter (2 + 1), the production-year one.
		clickRow(a, android.R.id.list, 3);
		click(a, R.id.btnDelete);
		assertEquals("[Title Contains mm]", filters(a).toString());

		// Item 1 (Done) finishes the editor. After main returns, only "Gamma Film" contains "mm"
		// ("Alpha Film" and "Beta Film" do not), so the ordered profile alone is listed.
		clickMenuItem(a, 1);
		assertTrue(a.isFinishing());
		returnTo(f.main);
		assertEquals("[" + f.orderedId + "]", profiles(list).toString());
	}
}
