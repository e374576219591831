/*
 * Click handler that opens the media banner choice dialog from the settings screen through
 * showMediaBannerChoices.
 */
package com.fennevio.dvdprofiler.Interface.Settings;

import android.view.View;

class MediaBannersClickListener implements View.OnClickListener {
    final FragmentSettings fragment;

    MediaBannersClickListener(FragmentSettings fragmentsettings) {
        super();
        this.fragment = fragmentsettings;
    }

    @Override
    public void onClick(View view) {
        fragment.showMediaBannerChoices();
    }
}
