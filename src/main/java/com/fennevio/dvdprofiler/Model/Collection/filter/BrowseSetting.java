/*
 * Base class for browse filters that supplies default answers (no items, one group, title sort,
 * null key and title) for subclasses to override. It also has a factory that builds the subclass
 * for a stored key string. Subclasses usually fill their item lists in load, then serve item
 * counts, names and SQL where clauses by group and index.
 */
package com.fennevio.dvdprofiler.Model.Collection.filter;

import com.fennevio.dvdprofiler.Model.constants.CategorySubchoice;
import com.fennevio.dvdprofiler.Model.constants.SortOrder;

public class BrowseSetting { 
	public String name;
	public boolean hasName;
	
	public BrowseSetting() {
		super();
		this.name = null;
		this.hasName = false;
	}
	
	public BrowseSetting(String name) {
		super();
		this.name = name;
		this.hasName = true;
	}

	// Creates the setting registered under the given key, or null for an unknown key
	public static BrowseSetting create(String	name,
									   int 		arg,
									   int		countOption){
		// name must be non-null. arg is passed only to the PYs, GPs and Ratings settings, and
		// countOption only to Ratings.
		BrowseSetting setting = null;
		if (name.equals("AC")) {
			setting = new AudioTrackSetting();
		}
		else if (name.equals("Cast Members")) {
			setting = new CastSetting();
		}
		else if (name.equals("COO")) {
			setting = new CountryOfOriginSetting();
		}
		else if (name.equals("Crew Members")) {
			setting = new CrewSetting();
		}
		else if (name.equals("Features")) {
			setting = new FeaturesSetting();
		}
		else if (name.equals("Genres")) {
			setting = new GenreSetting();
		}
		else if (name.equals("MediaType")) {
			setting = new MediaTypeFilter();
		}
		else if (name.equals("PDs")) {
			setting = new DecadeFilter();
		}
		else if (name.equals("Rating Systems")) {
			setting = new RatingSystemFilter();
		}
		else if (name.equals("Loaned")) {
			setting = new LoanStatusFilter();
		}
		else if (name.equals("Watched")) {
			setting = new WatchedFilter();
		}
		else if (name.equals("Tags")) {
			setting = new TagFilter("");
		}
		else if (name.equals("PYs")) {
			setting = new ProductionYearFilter(arg);
		}
		else if (name.equals("GPs")) {
			setting = new GenrePartSetting(arg);
		}
		else if (name.equals("Ratings")) {
			setting = new RatingVariantFilter(arg, countOption);
		}
		return setting;
	}

	public int getDefaultCount() {
		return -1;
	}

	public FilterItem getItem(int index, int group) {
		return null;
	}

	public String getGroupName(int group) {
		return "";
	}

	protected String getCacheKey(int group, CategorySubchoice subchoice) {
		// Builds keys such as BrowseSettings;COO;0;2 for key COO, group 0 and a subchoice with
		// ordinal 2. The base key name is null, which formats as the text null.
		return String.format("%s;%s;%d;%d", "BrowseSettings", getKeyName(), group, subchoice.ordinal());
	}

	public int getItemCount(int group) {
		return 0;
	}

	public SortOrder getSortOrder() {
		return SortOrder.ByTitle;
	}

	public String getWhereClause(int index, int group) {
		return null;
	}

	public boolean isGrouped() {
		return true;
	}

	public String getKeyName() {
		return null;
	}

	public String getTitle() {
		return null;
	}

	public int getGroupCount() {
		return 1;
	}
	
	/**
	 * Does nothing by default; a setting whose items are fixed needs no loading.
	 */
	public void load() {}
}
