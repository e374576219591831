/*
 * Orders CollectionItem objects by name, ignoring case; sortName is not used. Any other object
 * type makes compare throw ClassCastException.
 */
package com.fennevio.dvdprofiler.Model.Collection;

import java.util.Comparator;

public class NameComparator implements Comparator {
	public int compareByName(CollectionItem obj1, CollectionItem obj2) {
		return obj1.name.compareToIgnoreCase(obj2.name);
	}
	@Override
	public int compare(Object object1, Object object2) {
		CollectionItem item1 = (CollectionItem) object1;
		CollectionItem item2 = (CollectionItem) object2;
		return compareByName(item1,item2);
	}
}
