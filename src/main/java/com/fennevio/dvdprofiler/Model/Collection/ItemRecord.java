/*
 * Pairs a collection type with an integer count; ItemRecordList stores these.
 */
package com.fennevio.dvdprofiler.Model.Collection;

import com.fennevio.dvdprofiler.Model.constants.CollectionType;

public class ItemRecord {
	public CollectionType kind;
	public int count;
}
