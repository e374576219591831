/*
 * Supplies only a key name, a localized title and a calendar drawable id; all other behavior is
 * inherited from BrowseSetting.
 */
package com.fennevio.dvdprofiler.Model.Collection.filter;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.util.AppContext;

public class UpcomingFilter extends BrowseSetting {
	
	@Override
	public int getDefaultCount() {
		return R.drawable.glyph_calendar;
	}

	@Override
	public String getKeyName() {
		return "Upcoming";
	}

	@Override
	public String getTitle() {
		return AppContext.getString2(R.string.browse_upcoming);
	}

}
