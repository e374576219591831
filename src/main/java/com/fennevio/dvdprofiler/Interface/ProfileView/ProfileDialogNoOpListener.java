/*
 * Dialog button handler that changes nothing in the profile view; onClick ignores both the dialog
 * and the button index it receives.
 */
package com.fennevio.dvdprofiler.Interface.ProfileView;

import android.content.DialogInterface;

class ProfileDialogNoOpListener implements DialogInterface.OnClickListener {
    final FragmentProfileView fragment;

    ProfileDialogNoOpListener(FragmentProfileView fragmentprofileview) {
        super();
        this.fragment = fragmentprofileview;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int n) {
    }
}
