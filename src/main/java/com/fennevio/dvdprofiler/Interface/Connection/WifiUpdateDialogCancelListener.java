/*
 * Dialog button handler on the update screen that calls the fragment's beginUpdate, ignoring which
 * button fired.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.content.DialogInterface;

class WifiUpdateDialogCancelListener implements DialogInterface.OnClickListener {
	WifiUpdateDialogCancelListener(FragmentWifiUpdate fragment){
		this.fragment = fragment;
	}
	
	final FragmentWifiUpdate fragment;
	
	public void onClick(DialogInterface diagLog, int which) {
		fragment.beginUpdate();
	}
}
