package com.fennevio.dvdprofiler.Model.Collection;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.fennevio.dvdprofiler.CollectionFixture;
import com.fennevio.dvdprofiler.Model.constants.CollectionFilterComparison;
import com.fennevio.dvdprofiler.Model.constants.CollectionFilterType;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the filters of the collection list rest on (buildWhereClause, the value labels). */
@RunWith(RobolectricTestRunner.class)
public class CollectionFilterTest {

	/**
	 * Sets the three fields the editor would set; the filter's other fields keep their defaults.
	 */
	static CollectionFilter filter(CollectionFilterType type, CollectionFilterComparison comparison, String value) {
		CollectionFilter filter = new CollectionFilter();
		filter.filterType = type;
		filter.comparison = comparison;
		filter.value = value;
		return filter;
	}

	/** How many of the collection's profiles the filter lets through. */
	static int count(CollectionFixture f, CollectionFilter filter) {
		ArrayList<String> args = new ArrayList<String>();
		// The clause uses ? placeholders and appends their values to args in order, so both must
		// go to the same query.
		String where = filter.buildWhereClause(args);
		Cursor c = f.database().getDatabase().rawQuery("SELECT COUNT(*) FROM ZDVD WHERE " + where, args.toArray(new String[0]));
		// COUNT(*) always returns exactly one row, so moveToFirst cannot miss.
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	/**
	 * The comparisons the editor offers: production year less / equal / greater (custom entries
	 * have year 0); ratings any of (joined by OR) and none of (by AND); a
	 * locality shown by its name (United States 0, Canada 1).
	 */
	@Test
	public void clausesFollowTheComparisonsOffered() {
		CollectionFixture f = CollectionFixture.create();
		// Three profiles have year 0 and none has a year above 0, so "less than 2000" takes
		// exactly those three.
		assertEquals(3, count(f, filter(CollectionFilterType.CollectionFilterTypeProdYear, CollectionFilterComparison.CollectionFilterCompLessThan, "2000")));
		assertEquals(3, count(f, filter(CollectionFilterType.CollectionFilterTypeProdYear, CollectionFilterComparison.CollectionFilterCompEqualTo, "0")));
		assertEquals(0, count(f, filter(CollectionFilterType.CollectionFilterTypeProdYear, CollectionFilterComparison.CollectionFilterCompGreaterThan, "0")));
		String usOrCanadaG = "{0;0;0;0},{1;0;0;0}";
		// Any-of (OR) and none-of (AND) over the same list are complements: 3 plus 0 covers all
		// three profiles.
		assertEquals(3, count(f, filter(CollectionFilterType.CollectionFilterTypeRating, CollectionFilterComparison.CollectionFilterCompAnyOf, usOrCanadaG)));
		assertEquals(0, count(f, filter(CollectionFilterType.CollectionFilterTypeRating, CollectionFilterComparison.CollectionFilterCompNoneOf, usOrCanadaG)));
		// The label shows the locality's name, not the stored value "1".
		assertEquals("Locality Equal to Canada", filter(CollectionFilterType.CollectionFilterTypeLocality, CollectionFilterComparison.CollectionFilterCompEqualTo, "1").getDescription());
	}
}
