/*
 * Dialog button handler that starts the scanner on the category list fragment, whichever button id
 * was pressed.
 */
package com.fennevio.dvdprofiler;

import android.content.DialogInterface;

class CategoryListClickListener implements DialogInterface.OnClickListener {

	final FragmentCollectionCategoryList fragment;
	
	CategoryListClickListener(FragmentCollectionCategoryList fragment) {
		this.fragment = fragment;
	}
	
	public void onClick(DialogInterface dialog, int id) {
		fragment.startScanner();
	}
}
