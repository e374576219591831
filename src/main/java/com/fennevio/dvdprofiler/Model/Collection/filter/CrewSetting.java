/*
 * Browse setting keyed "Crew Members" with a localized crew title; its item, group and clause
 * behavior comes from the BrowseSetting defaults.
 */
package com.fennevio.dvdprofiler.Model.Collection.filter;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.util.AppContext;

public class CrewSetting extends BrowseSetting {
	

	public CrewSetting() {
		super();
	}

	@Override
	public String getKeyName() {
		return "Crew Members";
	}

	@Override
	public String getTitle() {
		return AppContext.getString2(R.string.crew);
	}

}
