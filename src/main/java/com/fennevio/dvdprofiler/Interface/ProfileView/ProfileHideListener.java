package com.fennevio.dvdprofiler.Interface.ProfileView;

import android.view.View;

/**
 * Full crew button handler: shows the profile's crew list.
 */
class ProfileHideListener implements View.OnClickListener {
    final FragmentProfileView fragment;

    ProfileHideListener(FragmentProfileView fragmentprofileview) {
        super();
        this.fragment = fragmentprofileview;
    }

    @Override
    public void onClick(View view) {
        // false selects the crew; ProfileReloadClickListener passes true for the cast.
        fragment.showCredits(false);
    }
}
