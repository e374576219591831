/*
 * Orders Locality objects by description, ignoring case, for LocalityList.sort.
 */
package com.fennevio.dvdprofiler.Model.sync;

import java.util.Comparator;

public class LocalityNameComparator implements Comparator {
    public LocalityNameComparator() {
    }

    public int compareNames(Locality entry1, Locality entry2) {
        return entry1.description.compareToIgnoreCase(entry2.description);
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        return this.compareNames((Locality)obj1, (Locality)obj2);
    }
}
