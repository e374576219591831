/*
 * Click handler that opens the personalize fragment's wish priority picker; the clicked view is
 * not used.
 */
package com.fennevio.dvdprofiler.Interface.Personalize;

import android.view.View;

class PersonalizeCancelClickListener implements View.OnClickListener {
    final FragmentPersonalize fragment;


    PersonalizeCancelClickListener(FragmentPersonalize fragment) {

        this.fragment = fragment;
    }


    @Override
    public void onClick(View v) {
        fragment.showWishPriorityPicker();
    }
}
