/*
 * Runnable that reopens the collection list for the fragment's selectedType, reading that field
 * when it runs rather than when it is built.
 */
package com.fennevio.dvdprofiler;

class CategoryRefreshRunnable implements Runnable {
	final FragmentCollectionCategoryList fragment;
	
	CategoryRefreshRunnable(FragmentCollectionCategoryList fragment) {
		this.fragment = fragment;
	}
	
	public void run() {
		fragment.openCollectionList(this.fragment.selectedType);
	}
}
