/*
 * Click handler that opens the personalize fragment's date picker; the clicked view is not used.
 */
package com.fennevio.dvdprofiler.Interface.Personalize;

import android.view.View;

class PersonalizeShowDialogListener implements View.OnClickListener {
    final FragmentPersonalize fragment;


    PersonalizeShowDialogListener(FragmentPersonalize fragment) {

        this.fragment = fragment;
    }


    @Override
    public void onClick(View v) {
        fragment.showDatePicker();
    }
}
