/*
 * Browse setting with two groups: standard genres numbered 1 to 29, some left out depending on app
 * and connection state, and custom genres taken from the collection's tags. load sorts both lists
 * with FilterItemComparator and must run before items are read. Any item becomes a match against
 * the five genre columns.
 */
package com.fennevio.dvdprofiler.Model.Collection.filter;

import com.fennevio.dvdprofiler.Model.Collection.CollectionTag;
import com.fennevio.dvdprofiler.Model.DVD.DVDProfile;
import com.fennevio.dvdprofiler.Model.constants.ConnectionType;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.util.AppContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class GenreSetting extends BrowseSetting {
	private ArrayList standardGenres;
	private ArrayList customGenres;
	

	public GenreSetting() {
		super();
	}
	

	@Override
	public FilterItem getItem(int index, int group) {
		// Any group other than 0 is the custom group.
		return (group == 0 ? (FilterItem) standardGenres.get(index) : (FilterItem) customGenres.get(index));
	}

	@Override
	public String getGroupName(int group) {
		return (group == 0 ? AppContext.getString2(R.string.standard_genres) : AppContext.getString2(R.string.custom_genres));
	}

	@Override
	public int getItemCount(int group) {
		return (group == 0) ? standardGenres.size() : customGenres.size();
	}

	@Override
	public String getWhereClause(int index, int group) {
		FilterItem item = getItem(index, group);
		int genre = item.value;
		return String.format("((ZGenre1=%d) OR (ZGenre2=%d) OR (ZGenre3=%d) OR (ZGenre4=%d) OR (ZGenre5=%d))",genre,genre,genre,genre,genre);
	}


	@Override
	public String getKeyName() {
		return "Genres";
	}

	@Override
	public String getTitle() {
		return AppContext.getString2(R.string.genres);
	}

	@Override
	public int getGroupCount() {
		return 2;
	}

	@Override
	public void load() {
		standardGenres = new ArrayList();
		customGenres = new ArrayList();
		for (int i=1; i<=29; i++) {
			// Genre 9 is always skipped. Genre 3 is kept only when hasGenreFilter() is false and
			// the connection is not local-only, so i=3 with no genre filter on any other
			// connection type is listed.
			if (i != 9 && ((i != 3) || !AppContext.getInstance2().hasGenreFilter()) && ((i != 3) || (AppContext.getActiveDatabase().connectionType != ConnectionType.ConnectionTypeLocalOnly))) {
				standardGenres.add(new FilterItem(i, DVDProfile.getGenreName(i)));
			}
		}
		Collections.sort(standardGenres, new FilterItemComparator());
		ArrayList tags = AppContext.getActiveDatabase().getCollectionHolder().tags;
		for (Iterator iterator = tags.iterator(); iterator.hasNext();) {
			CollectionTag collectionTag = (CollectionTag) iterator.next();
			// Tag ids serve as genre values, so the where clause compares the tag id against the
			// same five genre columns.
			customGenres.add(new FilterItem(collectionTag.id, collectionTag.name));
		}
		Collections.sort(customGenres, new FilterItemComparator());
	}

}
