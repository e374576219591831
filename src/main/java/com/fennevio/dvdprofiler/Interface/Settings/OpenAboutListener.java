/*
 * Forwards each click to the settings fragment's openAbout, so all navigation stays in the
 * fragment.
 */
package com.fennevio.dvdprofiler.Interface.Settings;

import android.view.View;

class OpenAboutListener implements View.OnClickListener
{
    final FragmentSettings settings;
    OpenAboutListener(FragmentSettings f)
    {
        settings = f;
    }

    @Override
    public void onClick(View v)
    {
        settings.openAbout();
    }
}
