/*
 * Click handler that opens the profile's overview through the owning FragmentProfileView's
 * openOverview, ignoring which view was clicked.
 */
package com.fennevio.dvdprofiler.Interface.ProfileView;

import android.view.View;

class ProfileOverviewClickListener implements View.OnClickListener {
    final FragmentProfileView fragment;

    ProfileOverviewClickListener(FragmentProfileView fragmentprofileview) {
        super();
        this.fragment = fragmentprofileview;
    }

    @Override
    public void onClick(View view) {
        fragment.openOverview();
    }
}
