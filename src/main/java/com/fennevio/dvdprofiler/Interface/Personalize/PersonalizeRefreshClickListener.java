/*
 * Click handler that opens the personalize fragment's denomination picker; the clicked view is not
 * used.
 */
package com.fennevio.dvdprofiler.Interface.Personalize;

import android.view.View;

class PersonalizeRefreshClickListener implements View.OnClickListener {
    final FragmentPersonalize fragment;


    PersonalizeRefreshClickListener(FragmentPersonalize fragment) {

        this.fragment = fragment;
    }


    @Override
    public void onClick(View v) {
        fragment.showDenominationPicker();
    }
}
