/*
 * Groups the rating systems by locality, after a leading not-rated group, for a grouped browse
 * list. load() fills titles and groups in step, so group index i has its name at titles[i] and its
 * items at groups[i].
 */
package com.fennevio.dvdprofiler.Model.Collection.filter;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.Model.constants.SortOrder;
import com.fennevio.dvdprofiler.Model.sync.RatingGroup;
import com.fennevio.dvdprofiler.util.AppContext;

import java.util.ArrayList;

public class RatingSystemFilter extends BrowseSetting {
	ArrayList groups;
	ArrayList titles;

	@Override
	public FilterItem getItem(int itemIndex, int groupIndex) {
		ArrayList subGroup = (ArrayList) groups.get(groupIndex);
		return (FilterItem) subGroup.get(itemIndex);
	}

	@Override
	public String getGroupName(int groupIndex) {
		return groupIndex < titles.size() ? (String) titles.get(groupIndex) : "";
	}

	@Override
	public int getItemCount(int groupIndex) {
		ArrayList subGroup = (ArrayList) groups.get(groupIndex);
		return subGroup.size();
	}

	@Override
	public SortOrder getSortOrder() {
		return SortOrder.ByTitle;
	}
	
	@Override
	public String getWhereClause(int itemIndex, int groupIndex) {
		// Every index gives the same clause, which matches rows whose rating system and age are
		// both 0.
		return "((ZRatingSystem == 0) AND (ZRatingAge == 0))";
	}


	@Override
	public boolean isGrouped() {
		return true;
	}
	
	@Override
	public String getKeyName() {
		return "Rating Systems";
	}

	@Override
	public String getTitle() {
		return AppContext.getString2(R.string.ratings);
	}

	@Override
	public int getGroupCount() {
		return titles.size();
	}

	@Override
	public void load() {
		titles = new ArrayList();
		groups = new ArrayList();

		// Add a "not rated" item for searching for unrated titles
		ArrayList subGroup = new ArrayList();
		
		titles.add(AppContext.getString2(R.string.not_rated));
		subGroup.add(new FilterItem(0, 0, AppContext.getString2(R.string.not_rated)));
		groups.add(subGroup);
	
		
		// Load all the defined ratings, one group per locality
		int prevLocality = -2;
		ArrayList<RatingGroup> ct = AppContext.getActiveDatabase().getRatingSystems();

		for (RatingGroup ratingGroup : ct) {

			// Only consecutive entries with the same locality share a group; starting prevLocality
			// at -2 makes a first entry of any other locality open a new group.
			if (prevLocality != ratingGroup.localityId) {
				prevLocality = ratingGroup.localityId;
				titles.add(AppContext.getInstance2().searchSettings.getDescription(prevLocality));
				subGroup = new ArrayList();
				groups.add(subGroup);
			}

			// Each item stores the locality as value and the rating system id as count.
			subGroup.add(new FilterItem(ratingGroup.localityId, ratingGroup.id, ratingGroup.description));
		}
	}



}
