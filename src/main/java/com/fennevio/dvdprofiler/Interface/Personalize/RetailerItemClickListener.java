/*
 * Forwards list row taps to the fragment's private click handler through performRetailerClick. The
 * index is the adapter position, so it refers to the filtered list, not the full collection.
 */
package com.fennevio.dvdprofiler.Interface.Personalize;

import android.view.View;
import android.widget.AdapterView;

class RetailerItemClickListener implements AdapterView.OnItemClickListener {
    final FragmentRetailerList fragment;

    RetailerItemClickListener(FragmentRetailerList fragment) {

        this.fragment = fragment;
    }


    @Override
    public void onItemClick(AdapterView parent, View v, int index, long id) {
        FragmentRetailerList.performRetailerClick(fragment, index);
    }
}
