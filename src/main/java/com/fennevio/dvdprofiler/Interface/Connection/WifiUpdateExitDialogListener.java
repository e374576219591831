/*
 * Dialog button handler that finishes the update activity, whichever button fires it, without
 * touching sync state.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.content.DialogInterface;

class WifiUpdateExitDialogListener implements DialogInterface.OnClickListener {
	WifiUpdateExitDialogListener(FragmentWifiUpdate fragment){
		this.fragment = fragment;
	}
	
	final FragmentWifiUpdate fragment;
	
	public void onClick(DialogInterface diagLog, int which) {
		fragment.getActivity().finish();
	}
}
