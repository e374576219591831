/*
 * Builds five fixed loan-status entries and maps the chosen entry's position to a SQL clause over
 * the loan flag and due date. Only the recently returned entry has a pref key, which holds the
 * chosen date range used to compute its cutoff.
 */
package com.fennevio.dvdprofiler.Model.Collection.filter;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Model.constants.CategorySubchoice;
import com.fennevio.dvdprofiler.util.AppContext;

public class LoanStatusFilter extends ListFilter {

	public LoanStatusFilter() {
		super();
		
		entries.add(new FilterItem(0, AppContext.getString2(R.string.loaned_out)));
		entries.add(new FilterItem(1, AppContext.getString2(R.string.overdue)));
		FilterItem recent = new FilterItem(2, AppContext.getString2(R.string.recently_returned), CategorySubchoice.CategorySubchoiceDateRangeLow);
		// The key lets getDaysBack read the range choice stored for this entry.
		recent.prefKey = getCacheKey(2, CategorySubchoice.CategorySubchoiceDateRangeLow);
		entries.add(recent);
		entries.add(new FilterItem(3, AppContext.getString2(R.string.ever_loaned)));
		entries.add(new FilterItem(4, AppContext.getString2(R.string.never_loaned)));

	}
	
	@Override
	public int getDefaultCount() {
		return R.drawable.glyph_loaned_loaned;
	}

	@Override
	public String getGroupName(int groupIndex) {
		return AppContext.getString2(R.string.loan_status);
	}

	@Override
	public String getWhereClause(int itemIndex, int groupIndex) {
		String where = "";

		// The switch keys on position, not on item value; an index outside 0 to 4 returns an empty
		// string.
		switch (itemIndex) {
		case 0: // Loaned out
			where = "(ZIsLoanedOut=1)";
			break;
			
		case 1: // Overdue
			where  = String.format("((ZIsLoanedOut=1) AND (ZLoanDue<%d))", AppContext.getToday().getTime());
			break;
			
		case 2: // Recently returned
			where = String.format("((ZIsLoanedOut=0) AND (ZLoanDue>%d))", AppContext.addDays(AppContext.getToday(), -((FilterItem) entries.get(itemIndex)).getDaysBack()).getTime());
			break;
			
		case 3: // Ever loaned
			where = String.format("(ZLoanDue > %d)", AppContext.getEpochDate().getTime());
			break;
	
		case 4: // Never loaned
			where = String.format("(ZLoanDue == %d)", AppContext.getEpochDate().getTime());
			break;
		}
		return where;
	}

	@Override
	public String getKeyName() {
		return "Loaned";
	}

	@Override
	public String getTitle() {
		return AppContext.getString2(R.string.loan_status);
	}
}
