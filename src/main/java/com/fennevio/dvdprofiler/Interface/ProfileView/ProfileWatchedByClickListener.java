/*
 * Click handler that opens the list of who watched the profile through FragmentProfileView's
 * openWatchedByList, ignoring the clicked view.
 */
package com.fennevio.dvdprofiler.Interface.ProfileView;

import android.view.View;

class ProfileWatchedByClickListener implements View.OnClickListener {
    final FragmentProfileView fragment;

    ProfileWatchedByClickListener(FragmentProfileView fragmentprofileview) {
        super();
        this.fragment = fragmentprofileview;
    }

    @Override
    public void onClick(View view) {
        fragment.openWatchedByList();
    }
}
