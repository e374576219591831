/*
 * Browse setting for one fixed genre that lists the other genres found alongside it, plus a
 * leading entry for that genre on its own. Each item becomes a clause over the five genre columns,
 * so a title matches when any of its five slots holds the genre.
 */
package com.fennevio.dvdprofiler.Model.Collection.filter;

import com.fennevio.dvdprofiler.Model.DVD.DVDProfile;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.util.AppContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class GenrePartSetting extends BrowseSetting {
	private int genreId;
	private ArrayList items;

	public GenrePartSetting(int id) {
		super();
		genreId = id;
	}
	

	@Override
	public FilterItem getItem(int index, int group) {
		return (FilterItem) items.get(index);
	}

	@Override
	public String getGroupName(int group) {
		return DVDProfile.getGenreName(genreId);
	}

	@Override
	public int getItemCount(int group) {
		return items.size();
	}

	@Override
	public String getWhereClause(int index, int group) {
		int genre1 = genreId;
		int genre2 = getItem(index,group).value;
		String theClause;
		// Value 0 marks the leading all entry and filters on the fixed genre only. Any other value
		// requires both genres: genre 4 with item 7 gives (((ZGenre1=4) OR ... (ZGenre5=4)) AND
		// ((ZGenre1=7) OR ... (ZGenre5=7))).
		if (genre2 == 0) {
			theClause = "((ZGenre1=%d) OR (ZGenre2=%d) OR (ZGenre3=%d) OR (ZGenre4=%d) OR (ZGenre5=%d))";
			theClause = String.format(theClause, genre1, genre1, genre1, genre1, genre1);
		}
		else {
			theClause = "(((ZGenre1=%d) OR (ZGenre2=%d) OR (ZGenre3=%d) OR (ZGenre4=%d) OR (ZGenre5=%d)) AND ((ZGenre1=%d) OR (ZGenre2=%d) OR (ZGenre3=%d) OR (ZGenre4=%d) OR (ZGenre5=%d)))";
			theClause = String.format(theClause, genre1, genre1, genre1, genre1, genre1, genre2, genre2, genre2, genre2, genre2);
		}
		return theClause;
	}

	
	@Override
	public String getKeyName() {
		return "GPs";
	}

	@Override
	public String getTitle() {
		return DVDProfile.getGenreName(genreId);
	}

	@Override
	public int getGroupCount() {
		return 1;
	}

	@Override
	public void load() {
		items = new ArrayList();
		ArrayList genreIds = AppContext.getActiveDatabase().getGenreIds(genreId);
		for (Iterator iterator = genreIds.iterator(); iterator.hasNext();) {
			int genreId2 = (Integer) iterator.next();
			String name = String.format("%s/%s", DVDProfile.getGenreName(genreId2), DVDProfile.getGenreName(genreId));
			items.add(new FilterItem(genreId2, name));
		}
		Collections.sort(items, new FilterItemComparator());
		// Inserted after sorting so the all entry stays at index 0, and its value 0 selects the
		// single-genre clause.
		items.add(0,new FilterItem(0, String.format(AppContext.getString2(R.string.all_s), DVDProfile.getGenreName(genreId))));
	}
}
