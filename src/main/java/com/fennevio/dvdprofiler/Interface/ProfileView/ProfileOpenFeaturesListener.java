/*
 * Click handler that opens the features list through the profile fragment's showFragment, building
 * a fresh FragmentFeaturesList on every click.
 */
package com.fennevio.dvdprofiler.Interface.ProfileView;

import android.view.View;

class ProfileOpenFeaturesListener implements View.OnClickListener {
    final FragmentProfileView fragment;

    ProfileOpenFeaturesListener(FragmentProfileView fragmentprofileview) {
        super();
        this.fragment = fragmentprofileview;
    }

    @Override
    public void onClick(View view) {
        fragment.showFragment(new FragmentFeaturesList());
    }
}
