/*
 * Click handler that sets the edit fragment's online flag to true and redraws its type buttons.
 */
package com.fennevio.dvdprofiler.Interface.Personalize;

import android.view.View;

class RetailerTypeLocalListener implements View.OnClickListener {
    final FragmentEditRetailer fragment;


    RetailerTypeLocalListener(FragmentEditRetailer fragment) {

        this.fragment = fragment;
    }


    @Override
    public void onClick(View v) {
        fragment.online = true;
        fragment.updateTypeButtons();
    }
}
