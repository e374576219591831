/*
 * Dialog button handler that closes the update activity; it leaves the active database and the
 * updating flag as they are.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.content.DialogInterface;

class WifiUpdateFinishDialogListener implements DialogInterface.OnClickListener {
	WifiUpdateFinishDialogListener(FragmentWifiUpdate fragment){
		this.fragment = fragment;
	}
	
	final FragmentWifiUpdate fragment;
	
	public void onClick(DialogInterface diagLog, int which) {
		fragment.getActivity().finish();
	}
}
