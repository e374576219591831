/*
 * Click handler on the About screen that opens a fixed support web page through FragmentAbout's
 * openUrl.
 */
package com.fennevio.dvdprofiler.Interface.Settings;

import android.view.View;

class SupportLinkListener implements View.OnClickListener {
    final FragmentAbout fragment;
    SupportLinkListener(FragmentAbout fragmentabout) {
        super();
        this.fragment = fragmentabout;
    }

    @Override
    public void onClick(View view) {
        fragment.openUrl("http://www.vendor.example/iPhone/InAppLinks.aspx?ref=androidSupport");
    }
}
