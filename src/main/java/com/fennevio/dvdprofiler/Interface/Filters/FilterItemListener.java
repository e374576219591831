/*
 * Callback contract for being told that a collection filter was added or removed.
 */
package com.fennevio.dvdprofiler.Interface.Filters;

import com.fennevio.dvdprofiler.Model.Collection.CollectionFilter;

public interface FilterItemListener
{
	public void onItemAdded(CollectionFilter filter);
	public void onItemRemoved(CollectionFilter filter);
}
