/*
 * Orders SelectValuesItem objects by label, ignoring case. Both labels must be non-null, or
 * compareToIgnoreCase throws.
 */
package com.fennevio.dvdprofiler;

import java.util.Comparator;

public class ValueNameComparator implements Comparator {

	public int compareByName(SelectValuesItem value1, SelectValuesItem value2) {
		return(value1.label.compareToIgnoreCase(value2.label));
	}
	
	public int compare(Object object1, Object object2) {
		return(compareByName((SelectValuesItem)object1, (SelectValuesItem)object2));
	}
	
}
