package com.fennevio.dvdprofiler.Interface.ProfileView;

import android.view.View;

/**
 * Turns the profile flag off, the counterpart of ProfileEnableFlagClickListener.
 */
class ProfileDisableFlagClickListener implements View.OnClickListener {
    final FragmentProfileView fragment;

    ProfileDisableFlagClickListener(FragmentProfileView fragmentprofileview) {
        super();
        this.fragment = fragmentprofileview;
    }

    @Override
    public void onClick(View view) {
        // false turns the flag off. ProfileEnableFlagClickListener passes true.
        FragmentProfileView.setFlagEnabled(fragment, false);
    }
}
