/*
 * Builds four fixed watched-status entries and turns the chosen position into a SQL clause on the
 * last watched time, with results sorted by last watched. The two recent entries store pref keys,
 * so getDaysBack can read the chosen range when the clause is built.
 */
package com.fennevio.dvdprofiler.Model.Collection.filter;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Model.constants.CategorySubchoice;
import com.fennevio.dvdprofiler.Model.constants.SortOrder;
import com.fennevio.dvdprofiler.util.AppContext;

import java.util.Date;

public class WatchedFilter extends ListFilter {

	public WatchedFilter() {
		super();
		
		FilterItem recent = new FilterItem(0, AppContext.getString2(R.string.recently_watched), CategorySubchoice.CategorySubchoiceDateRangeLow);
		recent.prefKey = getCacheKey(0, CategorySubchoice.CategorySubchoiceDateRangeLow);
		entries.add(recent);
		// This entry's DateRangeHigh subchoice makes getDaysBack use the long ranges; with no
		// stored choice it reads 3 and returns 730 days.
		FilterItem old = new FilterItem(1, AppContext.getString2(R.string.not_recently_watched), CategorySubchoice.CategorySubchoiceDateRangeHigh);
		old.prefKey = getCacheKey(1, CategorySubchoice.CategorySubchoiceDateRangeLow);
		entries.add(old);
		entries.add(new FilterItem(2, AppContext.getString2(R.string.ever_watched)));
		entries.add(new FilterItem(3, AppContext.getString2(R.string.never_watched)));
	}
	
	@Override
	public int getDefaultCount() {
		return R.drawable.glyph_watch_watched;
	}

	@Override
	public String getGroupName(int groupIndex) {
		return AppContext.getString2(R.string.watched_status);
	}

	@Override
	public SortOrder getSortOrder() {
		return SortOrder.ByLastWatched;
	}
	
	
	@Override
	public String getWhereClause(int itemIndex, int groupIndex) {
		String where = null;
		

		// An index outside 0 to 3 leaves the clause null.
		switch (itemIndex) {
			case 0: // recently watched
				FilterItem itm = (FilterItem) entries.get(itemIndex);
				// With no stored choice, the recent entry reads 3 and gets 60 days, so rows
				// watched within the last 60 days match.
				Date when = AppContext.addDays(AppContext.getToday(), -itm.getDaysBack());
				where = String.format("(ZLastWatched > %d)", when.getTime());
				break;
				
			case 1: // not recently watched 
				itm = (FilterItem) entries.get(itemIndex);
				// Rows that were never watched have a null time and are included here.
				when = AppContext.addDays(AppContext.getToday(), -itm.getDaysBack());
				where = String.format("((ZLastWatched <= %d) OR (ZLastWatched IS NULL))", when.getTime());
				break;
				
			case 2: // ever watched
				// Only times later than one day after the epoch count as watched.
				when = AppContext.addDays(AppContext.getEpochDate(), 1);
				where = String.format("((ZLastWatched > %d) AND (ZLastWatched IS NOT NULL))", when.getTime());
				break;
				
				
			case 3: // Never watched
				when = AppContext.addDays(AppContext.getEpochDate(), 1);
				where = String.format("((ZLastWatched < %d) OR (ZLastWatched IS NULL))", when.getTime());
				break;
		}

		return where;
	}

	@Override
	public boolean isGrouped() {
		return false;
	}

	@Override
	public String getKeyName() {
		return "Watched";
	}

	@Override
	public String getTitle() {
		return AppContext.getString2(R.string.watched_status);
	}

	@Override
	public int getGroupCount() {
		return 1;
	}
	

}
