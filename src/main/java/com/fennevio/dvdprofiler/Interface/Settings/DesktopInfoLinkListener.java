/*
 * Click handler on the About screen that opens a fixed web page about the desktop program through
 * FragmentAbout's openUrl.
 */
package com.fennevio.dvdprofiler.Interface.Settings;

import android.view.View;

class DesktopInfoLinkListener implements View.OnClickListener {
    final FragmentAbout fragment;
    DesktopInfoLinkListener(FragmentAbout fragmentabout) {
        super();
        this.fragment = fragmentabout;
    }

    @Override
    public void onClick(View view) {
        fragment.openUrl("http://www.vendor.example/iPhone/InAppLinks.aspx?ref=desktopinfo");
    }
}
