/*
 * Handles the main parental control toggle. Checking it sets the shared enabledAtStart flag on the
 * AppContext instance. Unchecking it hands control to the fragment's enableParentalControl.
 */
package com.fennevio.dvdprofiler.Interface.Settings;

import android.widget.CompoundButton;

import com.fennevio.dvdprofiler.util.AppContext;

class EnableParentalControlToggleListener implements CompoundButton.OnCheckedChangeListener
{
    final FragmentSettingsParentalControl control;
    EnableParentalControlToggleListener(FragmentSettingsParentalControl vc)
    {
        control = vc;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Ignored while the fragment's refreshing flag is set.
        if (control.refreshing) return;

        if (isChecked)
        {
            AppContext.getInstance2().enabledAtStart = true;
        }
        else
            control.enableParentalControl();
    }
}
