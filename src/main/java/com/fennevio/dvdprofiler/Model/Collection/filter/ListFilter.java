/*
 * Base for filters whose subclass constructor adds fixed entries to the shared entries list, all
 * shown in a single group.
 */
package com.fennevio.dvdprofiler.Model.Collection.filter;

import java.util.ArrayList;

public class ListFilter extends BrowseSetting {
	protected ArrayList entries = new ArrayList();

	
	@Override
	public FilterItem getItem(int itemIndex, int groupIndex) {
		return (FilterItem) entries.get(itemIndex);
	}

	@Override
	public int getItemCount(int groupIndex) {
		return entries.size();
	}

	@Override
	public int getGroupCount() {
		return 1;
	}
	

}
