/*
 * Callback that FragmentSelectLocality calls with the localityId of the picked row.
 */
package com.fennevio.dvdprofiler.Interface.AddToCollection;

public interface LocalitySelectListener {
    public void onLocalityPicked(int localityID);
}
