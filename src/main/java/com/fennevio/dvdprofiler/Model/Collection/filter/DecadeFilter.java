/*
 * Offers one group of decade entries read from the active database and turns the chosen entry into
 * a ten-year production-year range for a SQL where clause. load() must run before getItem,
 * getItemCount or getWhereClause, because the item list is null until then.
 */
package com.fennevio.dvdprofiler.Model.Collection.filter;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.util.AppContext;

import java.util.ArrayList;

public class DecadeFilter extends BrowseSetting {
	private ArrayList items;
	
	@Override
	public FilterItem getItem(int itemIndex, int groupIndex) {
		return (FilterItem) items.get(itemIndex);
	}

	@Override
	public String getGroupName(int groupIndex) {
		return AppContext.getString2(R.string.decades);
	}

	@Override
	public int getItemCount(int groupIndex) {
		return items.size();
	}

	@Override
	public String getWhereClause(int itemIndex, int groupIndex)
	{
		FilterItem item = getItem(itemIndex, groupIndex);
		// A decade of 1980 gives ZProductionYear >= 1980 AND < 1990; the blank item, whose value
		// is 0, gives the range 0 to 9.
		int baseValue = item.value;
		
		return String.format("((ZProductionYear >= %d) AND (ZProductionYear < %d))", baseValue, baseValue + 10);
	}

	@Override
	public String getKeyName() {
		return "PDs";
	}

	@Override
	public String getTitle() {
		return AppContext.getString2(R.string.production_years);
	}

	@Override
	public int getGroupCount() {
		return 1;
	}

	@Override
	public void load() {
		items = new ArrayList();
		ArrayList<Integer> ct = AppContext.getActiveDatabase().getDecades();
		
		for (Integer year : ct) {
			// Values entered as 0 & negative numbers should be interpreted as blank.  Adjust these items.
			if (year <= 0) {
				items.add(new FilterItem(0, AppContext.getString2(R.string.blank)));
			} else {
				// A year of 1980 is labelled "1980s".
				items.add(new FilterItem(year, String.format("%ds", year)));
			}
		}
			
	}
}
