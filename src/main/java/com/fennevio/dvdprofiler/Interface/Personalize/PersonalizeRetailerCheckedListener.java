/*
 * Links or unlinks a retailer for the profile when a checkbox toggles, then refreshes the
 * fragment's views.
 */
package com.fennevio.dvdprofiler.Interface.Personalize;

import android.widget.CompoundButton;

import com.fennevio.dvdprofiler.util.AppContext;

class PersonalizeRetailerCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final FragmentPersonalize fragment;


    PersonalizeRetailerCheckedListener(FragmentPersonalize fragment) {

        this.fragment = fragment;
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!fragment.updating) {
            // Checking looks up an id by the profile's owner name and DVD id; unchecking stores
            // -1. Toggles made while fragment.updating is true are ignored.
            if (isChecked)
                fragment.dvd.retailerId = AppContext.getActiveDatabase().findRetailerId( fragment.dvd.ownerName,  fragment.dvd.dvdId);
            else
                fragment.dvd.retailerId = -1;
            fragment.refreshViews();
        }
    }
}
