/*
 * Forwards each click to the settings fragment's openFilterSets, so all navigation stays in the
 * fragment.
 */
package com.fennevio.dvdprofiler.Interface.Settings;

import android.view.View;

class OpenFilterSetsListener implements View.OnClickListener
{
    final FragmentSettings settings;
    OpenFilterSetsListener(FragmentSettings fs)
    {
        settings = fs;
    }

    @Override
    public void onClick(View v)
    {
        settings.openFilterSets();
    }
}
