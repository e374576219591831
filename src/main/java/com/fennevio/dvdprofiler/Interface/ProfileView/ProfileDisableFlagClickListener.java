package com.fennevio.dvdprofiler.Interface.ProfileView;

import android.view.View;

/**
 * Opens the notes in view mode, the counterpart of ProfileEnableFlagClickListener.
 */
class ProfileDisableFlagClickListener implements View.OnClickListener {
    final FragmentProfileView fragment;

    ProfileDisableFlagClickListener(FragmentProfileView fragmentprofileview) {
        super();
        this.fragment = fragmentprofileview;
    }

    @Override
    public void onClick(View view) {
        // false shows the notes read only. ProfileEnableFlagClickListener passes true.
        fragment.showNotesEdit(false);
    }
}
