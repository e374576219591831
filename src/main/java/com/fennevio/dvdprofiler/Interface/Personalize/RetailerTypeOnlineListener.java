/*
 * Click handler that sets the edit fragment's online flag to false and redraws its type buttons.
 */
package com.fennevio.dvdprofiler.Interface.Personalize;

import android.view.View;

class RetailerTypeOnlineListener implements View.OnClickListener {
    final FragmentEditRetailer fragment;


    RetailerTypeOnlineListener(FragmentEditRetailer fragment) {

        this.fragment = fragment;
    }


    @Override
    public void onClick(View v) {
        fragment.online = false;
        fragment.updateTypeButtons();
    }
}
