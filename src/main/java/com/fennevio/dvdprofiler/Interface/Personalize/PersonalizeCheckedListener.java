/*
 * Copies a checkbox state into the profile's received-as-gift flag and refreshes the personalize
 * fragment's views.
 */
package com.fennevio.dvdprofiler.Interface.Personalize;

import android.widget.CompoundButton;

class PersonalizeCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final FragmentPersonalize fragment;


    PersonalizeCheckedListener(FragmentPersonalize fragment) {

        this.fragment = fragment;
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Changes made while fragment.updating is true are ignored, so they neither alter the
        // profile nor trigger a refresh.
        if (!fragment.updating) {
            fragment.dvd.receivedAsGift = isChecked;
            fragment.refreshViews();
        }
    }
}
