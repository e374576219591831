package com.fennevio.dvdprofiler.Interface.Browse;

import android.view.View;

import com.fennevio.dvdprofiler.Model.Collection.filter.FilterItem;

/**
 * Handles clicks on the details button of a browse row.
 * 
 * When the button is clicked, the subchoice options of the row's item are opened.
 */
class DetailsClickListener implements
		View.OnClickListener {
	final CollectionAdapter adapter;

	/**
	 * Initialize this listener with the specified adapter.
	 */
	DetailsClickListener(CollectionAdapter owner) {
		this.adapter = owner;
	}

	/**
	 * Perform the appropriate command for the button when it is interacted with by the user.
	 */
	@Override
	public void onClick(View v) {
		// The tag set in getView identifies which row's item to open.
		adapter.owner.openSubchoice((FilterItem)v.getTag());
	}

}
