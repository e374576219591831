/*
 * Pairs a collection type with the category list fragment, so the category adapter can look up
 * that type's category and counts for one row.
 */
package com.fennevio.dvdprofiler;

import com.fennevio.dvdprofiler.Model.constants.CollectionType;

class CategoryItem {

	final FragmentCollectionCategoryList fragment;
	public CollectionType collectionType;
	
	public CategoryItem(FragmentCollectionCategoryList fragment, CollectionType collectionType) {
		this.fragment = fragment;
		this.collectionType = collectionType;
	}
}
