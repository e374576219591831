/*
 * Orders Integer country ids by the case-insensitive description each id has in the app-wide
 * coosData list. An id missing from that list sorts under placeholder text, so 12 compares as
 * "COO:12".
 */
package com.fennevio.dvdprofiler.Model.sync;

import com.fennevio.dvdprofiler.util.AppContext;

import java.util.Comparator;

public class CountryOfOriginIdComparator implements Comparator {
    /**
     * Unknown ids get a temporary entry only for this comparison; nothing is added to coosData.
     */
    public int compareDescriptionsById(Integer id1, Integer id2) {
        CountryOfOrigin coo1 = AppContext.getInstance2().coosData.findById(id1);
        if (coo1 == null)
            coo1 = new CountryOfOrigin(id1, "COO:" + id1.toString());
        CountryOfOrigin coo2 = AppContext.getInstance2().coosData.findById(id2);
        if (coo2 == null)
            coo2 = new CountryOfOrigin(id2, "COO:" + id2.toString());
        return coo1.description.compareToIgnoreCase(coo2.description);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareDescriptionsById((Integer) o1, (Integer) o2);
    }
}
