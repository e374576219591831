/*
 * List item click handler that passes the adapter view and the clicked position to the collection
 * list fragment's onRowClick. The clicked view and row id are dropped.
 */
package com.fennevio.dvdprofiler;

import android.view.View;
import android.widget.AdapterView;

class CollectionListClickListener implements AdapterView.OnItemClickListener {
	final FragmentCollectionList fragment;
	
	CollectionListClickListener(FragmentCollectionList fragment) {
		this.fragment = fragment;
	}
	
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		this.fragment.onRowClick(parent, position);
	}
}
