/*
 * List click handler that passes the clicked position to FragmentSelectValues.toggleSelection. The
 * adapter disables header rows, so only value rows reach it.
 */
package com.fennevio.dvdprofiler;

import android.view.View;
import android.widget.AdapterView;

class SelectValuesItemClickListener implements AdapterView.OnItemClickListener {
	final FragmentSelectValues fragment;
	
	SelectValuesItemClickListener(FragmentSelectValues fragment) {
		this.fragment = fragment;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		fragment.toggleSelection(position);
	}
}
