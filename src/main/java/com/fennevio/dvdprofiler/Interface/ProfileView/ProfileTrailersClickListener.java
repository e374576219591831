/*
 * Click handler that opens the profile's trailers through the owning FragmentProfileView's
 * openTrailers, ignoring which view was clicked.
 */
package com.fennevio.dvdprofiler.Interface.ProfileView;

import android.view.View;

class ProfileTrailersClickListener implements View.OnClickListener {
    final FragmentProfileView fragment;

    ProfileTrailersClickListener(FragmentProfileView fragmentprofileview) {
        super();
        this.fragment = fragmentprofileview;
    }

    @Override
    public void onClick(View view) {
        fragment.openTrailers();
    }
}
