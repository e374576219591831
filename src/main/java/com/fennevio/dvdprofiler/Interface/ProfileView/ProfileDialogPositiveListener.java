/*
 * Dialog button handler that removes the shown profile from the collection through the fragment's
 * removeFromCollection, whichever button index it receives.
 */
package com.fennevio.dvdprofiler.Interface.ProfileView;

import android.content.DialogInterface;

class ProfileDialogPositiveListener implements DialogInterface.OnClickListener {
    final FragmentProfileView fragment;

    ProfileDialogPositiveListener(FragmentProfileView fragmentprofileview) {
        super();
        this.fragment = fragmentprofileview;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int n) {
        fragment.removeFromCollection();
    }
}
