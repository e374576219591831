package com.fennevio.dvdprofiler.Interface.ProfileView;

import android.view.View;

/**
 * Turns the profile flag on. The matching disable listener passes false to the same call.
 */
class ProfileEnableFlagClickListener implements View.OnClickListener {
    final FragmentProfileView fragment;

    ProfileEnableFlagClickListener(FragmentProfileView fragmentprofileview) {
        super();
        this.fragment = fragmentprofileview;
    }

    @Override
    public void onClick(View view) {
        // true turns the flag on. ProfileDisableFlagClickListener passes false.
        FragmentProfileView.setFlagEnabled(fragment, true);
    }
}
