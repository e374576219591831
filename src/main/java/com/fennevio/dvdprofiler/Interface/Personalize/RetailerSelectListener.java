/*
 * Notified with the retailer tapped in the list when not in edit mode.
 */
package com.fennevio.dvdprofiler.Interface.Personalize;

import com.fennevio.dvdprofiler.Model.Collection.CollectionItem;

public interface RetailerSelectListener {
	public abstract void onRetailerSelected(CollectionItem retailer);
}
