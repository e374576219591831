/*
 * Dialog button handler that keeps a category name given at construction. On click it passes that
 * name to the fragment's openAddToCollection and ignores the button id.
 */
package com.fennevio.dvdprofiler;

import android.content.DialogInterface;

class CategoryNameClickListener implements DialogInterface.OnClickListener {
	final FragmentCollectionCategoryList fragment;
	private final String categoryName;
	
	CategoryNameClickListener(FragmentCollectionCategoryList fragment, String categoryName) {
		this.fragment = fragment;
		this.categoryName = categoryName;
	}
	
	public void onClick(DialogInterface dialog, int id) {
		fragment.openAddToCollection(this.categoryName);
	}
}
