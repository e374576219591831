/*
 * Turns each date picker change into the editor filter's value, stored as AppContext's long date
 * text, then refreshes the editor's date picker.
 */
package com.fennevio.dvdprofiler.Interface.Filters;

import android.widget.DatePicker;

import com.fennevio.dvdprofiler.util.AppContext;

import java.util.Date;

class FilterEditDateListener implements DatePicker.OnDateChangedListener {
	final FragmentFilterEdit edit;

	FilterEditDateListener(FragmentFilterEdit edit) {
		this.edit = edit;
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// DatePicker counts months from 0 (January is 0), and the month goes to makeDate as
		// received.
		Date date = AppContext.makeDate(year, monthOfYear, dayOfMonth);
		edit.filter.value = AppContext.formatDateLong(date);
		edit.updateDatePicker();
		
	}
}
