/*
 * Saves the PrereleaseCountdown preference from the toggle's checked state on each click; nothing
 * is refreshed here.
 */
package com.fennevio.dvdprofiler.Interface.Settings;

import android.view.View;
import android.widget.ToggleButton;

import com.fennevio.dvdprofiler.util.AppContext;

class PrereleaseCountdownToggleListener implements View.OnClickListener
{
    final FragmentSettings settings;

    PrereleaseCountdownToggleListener(FragmentSettings fs) {
        settings = fs;
    }

    @Override
    public void onClick(View v) {
        AppContext.setPrefBoolean("PrereleaseCountdown", ((ToggleButton)v).isChecked());
    }
}
