/*
 * Routes a click on its view to the owning filter editor's openFilterTypeSelector method.
 */
package com.fennevio.dvdprofiler.Interface.Filters;

import android.view.View;

class FilterEditSaveListener implements View.OnClickListener {
	final FragmentFilterEdit edit;

	FilterEditSaveListener(FragmentFilterEdit edit) {
		this.edit = edit;
	}

	@Override
	public void onClick(View v) {
		edit.openFilterTypeSelector();
	}
}
