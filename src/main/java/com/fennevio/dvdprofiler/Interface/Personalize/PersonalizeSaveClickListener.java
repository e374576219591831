/*
 * Click handler that opens the personalize fragment's move destination picker; the clicked view is
 * not used.
 */
package com.fennevio.dvdprofiler.Interface.Personalize;

import android.view.View;

class PersonalizeSaveClickListener implements View.OnClickListener {
    final FragmentPersonalize fragment;


    PersonalizeSaveClickListener(FragmentPersonalize fragment) {

        this.fragment = fragment;
    }


    @Override
    public void onClick(View v) {
        fragment.showMoveDestinationPicker();
    }
}
