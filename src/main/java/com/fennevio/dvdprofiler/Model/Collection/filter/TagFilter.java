package com.fennevio.dvdprofiler.Model.Collection.filter;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Model.constants.CategorySubchoice;
import com.fennevio.dvdprofiler.util.AppContext;

import java.util.ArrayList;

/**
 * Lists the tag labels below a parent tag and, when one is selected, searches for the
 * products tagged with that label.
 */
public class TagFilter extends BrowseSetting {
	public String tagName = ""; // parent tag whose labels are listed
	
	private ArrayList items;

	public TagFilter(String tag) {
		tagName = tag;
	}
		
	@Override
	public FilterItem getItem(int itemIndex, int groupIndex) {
		return (FilterItem) items.get(itemIndex);
	}

	@Override
	public String getGroupName(int groupIndex) {
		return "";
	}

	@Override
	public int getItemCount(int groupIndex) {
		// Safe to call before load, giving 0.
		return items == null ? 0 : items.size();
	}
	
	@Override
	public String getWhereClause(int itemIndex, int groupIndex) {
		FilterItem item = getItem(itemIndex, groupIndex);
		
		int tagID = AppContext.getActiveDatabase().getTagId(item.label);
		
		ArrayList ids = AppContext.getActiveDatabase().getProfileIdsByTag(tagID);
		
		// With no tagged UPCs an always-false clause is used, since an empty IN list would be
		// invalid SQL.
		return (ids.size() > 0) ? String.format("(ZUPC IN %s)",  AppContext.toSqlInList(ids)) : "(0 == 1)";
	}

	@Override
	public String getKeyName() {
		return "Tags";
	}

	@Override
	public String getTitle() {
		return tagName == null || tagName.length() == 0 ? AppContext.getString2(R.string.tags) : tagName;
	}

	@Override
	public int getGroupCount() {
		return 1;
	}

	@Override
	public void load() {
		items = new ArrayList();
	
		ArrayList<String> tagNames = AppContext.getActiveDatabase().getTagsUnder(tagName);
		
		/* 
		 * For each tag label, see if it has any children (more tags that start with
		 * the parent label + '/').
		 */
		// Fetched once, outside the loop
		ArrayList<String> names = AppContext.getActiveDatabase().getTagsUnder(null);

		for (String label : tagNames) {
			FilterItem item = new FilterItem(0, label);
			// The slash is appended so a label A/B counts as a child of A, but AB does not.
			String pMatch = String.format("%s/", item.label);
			item.subchoice = CategorySubchoice.CategorySubchoiceNone;
			
			for (String name : names) {
				if (name.startsWith(pMatch))
				{
					item.subchoice = CategorySubchoice.CategorySubchoiceChildren;
					break;
				} 
			}
			items.add(item);
		}
		
	}


}
