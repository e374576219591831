package com.fennevio.dvdprofiler.Interface.ProfileView;

import android.view.View;

/**
 * Opens the notes in edit mode. The matching disable listener passes false to the same call.
 */
class ProfileEnableFlagClickListener implements View.OnClickListener {
    final FragmentProfileView fragment;

    ProfileEnableFlagClickListener(FragmentProfileView fragmentprofileview) {
        super();
        this.fragment = fragmentprofileview;
    }

    @Override
    public void onClick(View view) {
        // true opens the editor. ProfileDisableFlagClickListener passes false.
        fragment.showNotesEdit(true);
    }
}
