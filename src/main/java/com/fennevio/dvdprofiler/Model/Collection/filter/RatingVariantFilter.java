/*
 * Lists the ratings of one locality and rating system, both fixed by the constructor, and turns
 * the chosen rating into a SQL match on all four rating columns. load() must run before the items
 * are read.
 */
package com.fennevio.dvdprofiler.Model.Collection.filter;

import com.fennevio.dvdprofiler.Model.sync.Rating;
import com.fennevio.dvdprofiler.util.AppContext;

import java.util.ArrayList;

public class RatingVariantFilter extends BrowseSetting {
	private int locality;
	private int ratingSystem;
	private ArrayList items;

	public RatingVariantFilter(int locality, int ratingSystem) {
		this.locality = locality;
		this.ratingSystem = ratingSystem;
	}
	

	@Override
	public FilterItem getItem(int itemIndex, int groupIndex) {
		return (FilterItem) items.get(itemIndex);
	}

	@Override
	public int getItemCount(int groupIndex) {
		return items.size();
	}
	
	@Override
	public String getWhereClause(int itemIndex, int groupIndex) {
		// For locality 1, system 2 and an item with age 13 and variant 0, the clause matches
		// exactly those four values.
		return String.format("((ZLocality==%d) AND (ZRatingSystem==%d) AND (ZRatingAge==%d) AND (ZRatingVariant==%d))", locality, ratingSystem, ((FilterItem) items.get(itemIndex)).value, ((FilterItem) items.get(itemIndex)).count);
	}
	
	@Override
	public String getKeyName() {
		return "Ratings";
	}

	@Override
	public int getGroupCount() {
		return 1;
	}

	@Override
	public void load() {
		items = new ArrayList();
		// load variants for this rating system/locality combination
		ArrayList<Rating> ct = AppContext.getActiveDatabase().getRatings(locality, ratingSystem);
		for (Rating rating : ct) {
			// Age goes into value and variant into count, and getWhereClause reads both back.
			items.add(new FilterItem(rating.age, rating.variant, rating.name));
		}
	}



}
