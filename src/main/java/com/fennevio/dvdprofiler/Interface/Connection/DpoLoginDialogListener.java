/*
 * Dialog button handler on the login screen: during initial setup it moves on to the fragment's
 * connection type selection, otherwise it finishes the activity.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.content.DialogInterface;

import com.fennevio.dvdprofiler.util.AppContext;

class DpoLoginDialogListener implements DialogInterface.OnClickListener {
	DpoLoginDialogListener(FragmentDPOLogin fragment){
		this.fragment = fragment;
	}
	
	final FragmentDPOLogin fragment;
	
	public void onClick(DialogInterface diagLog, int which) {
		if (AppContext.getInstance2().initialSetup)
			fragment.selectConnectionType();
		else
			fragment.getActivity().finish();
	}
}
