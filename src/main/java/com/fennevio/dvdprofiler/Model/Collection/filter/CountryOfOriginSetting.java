/*
 * Lists each country-of-origin id found in the active database as a single ungrouped list, named
 * through the app's country data, and filters by exact id. load must run before items are read.
 */
package com.fennevio.dvdprofiler.Model.Collection.filter;

import com.fennevio.dvdprofiler.Model.constants.SortOrder;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.util.AppContext;

import java.util.ArrayList;
import java.util.Iterator;

public class CountryOfOriginSetting extends BrowseSetting {
	private ArrayList countries;
	
	public CountryOfOriginSetting() {
		super();
	}
	

	@Override
	public FilterItem getItem(int index, int group) {
		// The group argument is ignored, since there is only one group.
		return (FilterItem) countries.get(index);
	}

	@Override
	public String getGroupName(int group) {
		return AppContext.getString2(R.string.country_of_origin);
	}

	@Override
	public int getItemCount(int group) {
		return countries.size();
	}

	@Override
	public SortOrder getSortOrder() {
		return SortOrder.ByTitle;
	}

	@Override
	public String getWhereClause(int index, int group) {
		// An item with value 42 yields (ZCountryOfOrigin=42).
		return String.format("(ZCountryOfOrigin=%d)",((FilterItem) countries.get(index)).value);
	}

	@Override
	public boolean isGrouped() {
		return true;
	}

	@Override
	public String getKeyName() {
		return "COO";
	}

	@Override
	public String getTitle() {
		return AppContext.getString2(R.string.country_of_origin);
	}

	@Override
	public int getGroupCount() {
		return 1;
	}

	@Override
	public void load() {
		countries = new ArrayList();
		ArrayList cooIds = AppContext.getActiveDatabase().getCountriesOfOrigin();
		for (Iterator iterator = cooIds.iterator(); iterator.hasNext();) {
			// The database returns boxed ids; each item keeps the int value and the description
			// looked up for it.
			Integer cooId = (Integer) iterator.next();
			String cooName = AppContext.getInstance2().coosData.getDescriptionById(cooId);
			countries.add(new FilterItem(cooId.intValue(), cooName));
		}
	}
}
