/*
 * Save and delete callbacks that an edit screen calls on its retailer store, FragmentRetailerList
 * here.
 */
package com.fennevio.dvdprofiler.Interface.Personalize;

import com.fennevio.dvdprofiler.Model.Collection.CollectionItem;

interface RetailerChangeListener {
	public void saveRetailer(String originalName, CollectionItem retailer);
	public void deleteRetailer(CollectionItem retailer);
}
