/*
 * Sets the editor filter's comparison from the tag of whichever compound button becomes checked,
 * then asks the editor to refresh its date picker.
 */
package com.fennevio.dvdprofiler.Interface.Filters;

import android.widget.CompoundButton;

import com.fennevio.dvdprofiler.Model.constants.CollectionFilterComparison;

class FilterEditOptionListener implements CompoundButton.OnCheckedChangeListener {
	final FragmentFilterEdit edit;

	FilterEditOptionListener(FragmentFilterEdit edit) {
		this.edit = edit;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The unchecked event is ignored, so only the newly chosen button's tag is written; that
		// tag must cast to CollectionFilterComparison.
		if(buttonView.isChecked()) {
			edit.filter.comparison = (CollectionFilterComparison) buttonView.getTag();
			edit.updateDatePicker();
		}
	}
}
