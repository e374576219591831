/*
 * Handles the start-up parental control toggle. Switching it on saves PCEnableAtStart as true
 * directly. Switching it off is passed to the fragment's enableAtStartupIfLicensed.
 */
package com.fennevio.dvdprofiler.Interface.Settings;

import android.widget.CompoundButton;

import com.fennevio.dvdprofiler.util.AppContext;

class EnableAtStartupToggleListener implements CompoundButton.OnCheckedChangeListener
{
    final FragmentSettingsParentalControl control;
    EnableAtStartupToggleListener(FragmentSettingsParentalControl vc)
    {
        control = vc;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Changes that arrive while the fragment's refreshing flag is set are ignored.
        if (control.refreshing) return;
        if (isChecked)
            AppContext.setPrefBoolean("PCEnableAtStart", true);
        else
            control.enableAtStartupIfLicensed();
    }
}
