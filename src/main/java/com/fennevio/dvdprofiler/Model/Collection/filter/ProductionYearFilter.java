/*
 * Lists one decade's production years, headed by an entry for the whole decade, and builds a SQL
 * clause for the chosen entry. The decade start comes from the constructor, and load() must run
 * before the items are read.
 */
package com.fennevio.dvdprofiler.Model.Collection.filter;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.util.AppContext;

import java.util.ArrayList;

public class ProductionYearFilter extends BrowseSetting {
	private ArrayList items;
	private int year;
	
	public ProductionYearFilter(int decade) {
		this.year = decade;
	}


	@Override
	public FilterItem getItem(int itemIndex, int groupIndex) {
		return (FilterItem) items.get(itemIndex);
	}

	@Override
	public String getGroupName(int groupIndex) {
		return String.format("%ds", year);
	}

	@Override
	public int getItemCount(int groupIndex) {
		return items.size();
	}

	@Override
	public String getWhereClause(int itemIndex, int groupIndex) {
		FilterItem item = getItem(itemIndex, groupIndex);
		String where;
		// Value 0 marks the whole-decade entry; for decade 1990 it gives 1990 to 1999, while item
		// 1995 gives ZProductionYear == 1995.
		if (item.value == 0) {
			// All years of the decade
			where = String.format("((ZProductionYear >= %d) AND (ZProductionYear < %d))", year, year + 10);
		} else {
			// just a specific year
			where = String.format("(ZProductionYear == %d)", item.value);
		}
		return where;
	}


	@Override
	public String getKeyName() {

		return "PYs";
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
		
		ArrayList<Integer> ct = AppContext.getActiveDatabase().getYearsInDecade(year);
		
		String other = AppContext.getString2(R.string.all_ds);
		// The first entry has value 0 and a label made by formatting the decade into the localized
		// all_ds string.
		items.add(new FilterItem(0, String.format(other, year)));
		for (Integer productionYear : ct) {
			items.add(new FilterItem(productionYear,  String.format("%d", productionYear)));
		}
	}

}
