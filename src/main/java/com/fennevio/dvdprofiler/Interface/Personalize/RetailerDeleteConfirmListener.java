/*
 * Runs when the delete confirmation is accepted: it deletes the edited retailer through its store
 * and refilters the list.
 */
package com.fennevio.dvdprofiler.Interface.Personalize;

import android.content.DialogInterface;

class RetailerDeleteConfirmListener implements DialogInterface.OnClickListener {
    final FragmentEditRetailer fragment;


    RetailerDeleteConfirmListener(FragmentEditRetailer fragment) {

        this.fragment = fragment;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The cast needs retailerStore to be a FragmentRetailerList, as editRetailer sets it.
        // Deleting drops the cache, so the refilter reloads the list.
        fragment.retailerStore.deleteRetailer(fragment.retailer);
        ((FragmentRetailerList) fragment.retailerStore).filterList();
    }
}
