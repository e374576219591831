/*
 * Click handler that opens the discs list through the profile fragment's showFragment, building a
 * fresh FragmentDiscsList on every click.
 */
package com.fennevio.dvdprofiler.Interface.ProfileView;

import android.view.View;

class ProfileOpenDiscsListener implements View.OnClickListener {
    final FragmentProfileView fragment;

    ProfileOpenDiscsListener(FragmentProfileView fragmentprofileview) {
        super();
        this.fragment = fragmentprofileview;
    }

    @Override
    public void onClick(View view) {
        fragment.showFragment(new FragmentDiscsList());
    }
}
