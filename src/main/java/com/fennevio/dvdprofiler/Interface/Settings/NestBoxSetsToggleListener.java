/*
 * Stores the NestBoxSets preference from the toggle's checked state on each click, with no refresh
 * or dialog afterwards.
 */
package com.fennevio.dvdprofiler.Interface.Settings;

import android.view.View;
import android.widget.ToggleButton;

import com.fennevio.dvdprofiler.util.AppContext;

class NestBoxSetsToggleListener implements View.OnClickListener
{
    final FragmentSettings settings;
    NestBoxSetsToggleListener(FragmentSettings fs)
    {
        settings = fs;
    }

    @Override
    public void onClick(View v)
    {
        AppContext.setPrefBoolean("NestBoxSets", ((ToggleButton)v).isChecked());
    }
}
