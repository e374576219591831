/*
 * Click handler that asks the edit retailer fragment to show its delete confirmation; the clicked
 * view is not used.
 */
package com.fennevio.dvdprofiler.Interface.Personalize;

import android.view.View;

class RetailerEditClickListener implements View.OnClickListener {
    final FragmentEditRetailer fragment;


    RetailerEditClickListener(FragmentEditRetailer fragment) {

        this.fragment = fragment;
    }


    @Override
    public void onClick(View v) {
        fragment.showDeleteConfirm();
    }
}
