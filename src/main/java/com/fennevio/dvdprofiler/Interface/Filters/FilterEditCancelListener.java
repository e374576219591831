/*
 * Forwards a click on the view it is attached to into the owning filter editor's applyFilter
 * method.
 */
package com.fennevio.dvdprofiler.Interface.Filters;

import android.view.View;

class FilterEditCancelListener implements View.OnClickListener {
	final FragmentFilterEdit edit;

	FilterEditCancelListener(FragmentFilterEdit edit) {
		this.edit = edit;
	}

	@Override
	public void onClick(View v) {
		edit.applyFilter();
	}
}
