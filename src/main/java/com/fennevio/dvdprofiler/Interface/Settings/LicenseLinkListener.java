/*
 * Click handler on the About screen that opens a fixed license web page through FragmentAbout's
 * openUrl.
 */
package com.fennevio.dvdprofiler.Interface.Settings;

import android.view.View;

class LicenseLinkListener implements View.OnClickListener {
    final FragmentAbout fragment;
    LicenseLinkListener(FragmentAbout fragmentabout) {
        super();
        this.fragment = fragmentabout;
    }

    @Override
    public void onClick(View view) {
        fragment.openUrl("http://www.vendor.example/iPhone/InAppLinks.aspx?ref=androidLicense");
    }
}
