/*
 * Orders CountryOfOrigin objects by description, ignoring case, for Collections.sort on the raw
 * entries list; both descriptions must be non-null.
 */
package com.fennevio.dvdprofiler.Model.sync;

import java.util.Comparator;

public class CountryOfOriginDescriptionComparator implements Comparator {
    public int compareDescriptions(CountryOfOrigin a, CountryOfOrigin b) {
        return a.description.compareToIgnoreCase(b.description);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareDescriptions((CountryOfOrigin) o1, (CountryOfOrigin) o2);
    }
}
