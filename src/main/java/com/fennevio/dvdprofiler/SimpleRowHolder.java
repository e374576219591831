/*
 * Caches the title and detail views of a simple-style collection row, stored in the row view's
 * tag.
 */
package com.fennevio.dvdprofiler;

import android.widget.TextView;

class SimpleRowHolder {
    public TextView detailsView;
    public TextView titleView;
    final FragmentCollectionList fragment;

    SimpleRowHolder(FragmentCollectionList fragmentCollectionList) {
        this.fragment = fragmentCollectionList;
    }
}
