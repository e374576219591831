/*
 * Click handler that shows the loan options for the profile through the owning
 * FragmentProfileView, ignoring which view was clicked.
 */
package com.fennevio.dvdprofiler.Interface.ProfileView;

import android.view.View;

class ProfileLoanOptionsClickListener implements View.OnClickListener {
    final FragmentProfileView fragment;

    ProfileLoanOptionsClickListener(FragmentProfileView fragmentprofileview) {
        super();
        this.fragment = fragmentprofileview;
    }

    @Override
    public void onClick(View view) {
        fragment.showLoanOptions();
    }
}
