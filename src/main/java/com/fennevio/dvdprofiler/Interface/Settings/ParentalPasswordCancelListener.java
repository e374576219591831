/*
 * Handles cancelling the parental password dialog by setting the switched-off toggle back to
 * checked. The enableAtStartup flag chooses which toggle is restored: the start-up toggle when
 * true, otherwise the main enable toggle.
 */
package com.fennevio.dvdprofiler.Interface.Settings;

import android.content.DialogInterface;

import com.fennevio.dvdprofiler.R;

class ParentalPasswordCancelListener implements DialogInterface.OnClickListener
{
    final FragmentSettingsParentalControl control;
    private final boolean enableAtStartup;
    ParentalPasswordCancelListener(FragmentSettingsParentalControl fs, boolean atStartup)
    {
        control = fs;
        enableAtStartup = atStartup;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1)
    {
        if (enableAtStartup)
            control.findToggleButton(R.id.tbtnEnableAtStartup).setChecked(true);
        else
            control.findToggleButton(R.id.tbtnEnable).setChecked(true);
    }
}
