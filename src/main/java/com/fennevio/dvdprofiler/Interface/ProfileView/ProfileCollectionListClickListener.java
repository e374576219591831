/*
 * Click handler that opens the profile's collection list by calling the owning
 * FragmentProfileView's openCollectionList, ignoring which view was clicked.
 */
package com.fennevio.dvdprofiler.Interface.ProfileView;

import android.view.View;

class ProfileCollectionListClickListener implements View.OnClickListener {
    final FragmentProfileView fragment;

    ProfileCollectionListClickListener(FragmentProfileView fragmentprofileview) {
        super();
        this.fragment = fragmentprofileview;
    }

    @Override
    public void onClick(View view) {
        fragment.openCollectionList();
    }
}
