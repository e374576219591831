/*
 * Callback that receives the collection filter type chosen from a list.
 */
package com.fennevio.dvdprofiler.Interface.Filters;

import com.fennevio.dvdprofiler.Model.constants.CollectionFilterType;

public interface FilterTypeSelectionListener
{
	public void onTypeSelected(CollectionFilterType type);
}
