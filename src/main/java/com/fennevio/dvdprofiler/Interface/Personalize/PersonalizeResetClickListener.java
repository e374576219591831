/*
 * Click handler that opens the personalize fragment's purchase-from picker; the clicked view is
 * not used.
 */
package com.fennevio.dvdprofiler.Interface.Personalize;

import android.view.View;

class PersonalizeResetClickListener implements View.OnClickListener {
    final FragmentPersonalize fragment;


    PersonalizeResetClickListener(FragmentPersonalize fragment) {

        this.fragment = fragment;
    }


    @Override
    public void onClick(View v) {
        fragment.showPurchaseFromPicker();
    }
}
