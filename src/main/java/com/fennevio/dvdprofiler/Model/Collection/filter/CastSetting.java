/*
 * Browse setting keyed "Cast Members" with a localized cast title; its item, group and clause
 * behavior comes from the BrowseSetting defaults.
 */
package com.fennevio.dvdprofiler.Model.Collection.filter;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.util.AppContext;

public class CastSetting extends BrowseSetting {
	

	public CastSetting() {
		super();
	}

	@Override
	public String getKeyName() {
		return "Cast Members";
	}

	@Override
	public String getTitle() {
		return AppContext.getString2(R.string.cast);
	}

}
