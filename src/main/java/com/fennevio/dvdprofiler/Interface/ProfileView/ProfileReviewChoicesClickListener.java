/*
 * Click handler that shows the review choices for the profile through the owning
 * FragmentProfileView, ignoring which view was clicked.
 */
package com.fennevio.dvdprofiler.Interface.ProfileView;

import android.view.View;

class ProfileReviewChoicesClickListener implements View.OnClickListener {
    final FragmentProfileView fragment;

    ProfileReviewChoicesClickListener(FragmentProfileView fragmentprofileview) {
        super();
        this.fragment = fragmentprofileview;
    }

    @Override
    public void onClick(View view) {
        fragment.showReviewChoices();
    }
}
