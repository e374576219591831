package com.fennevio.dvdprofiler.Interface.ProfileView;

import android.view.View;

/**
 * Click handler that clears the fragment's hidden state.
 */
class ProfileHideListener implements View.OnClickListener {
    final FragmentProfileView fragment;

    ProfileHideListener(FragmentProfileView fragmentprofileview) {
        super();
        this.fragment = fragmentprofileview;
    }

    @Override
    public void onClick(View view) {
        // Always passes false, so this listener can only unhide, never hide.
        FragmentProfileView.setHidden(fragment, false);
    }
}
