/*
 * Dialog button handler that only sets forceSync on the active database; it neither resets the
 * collection nor closes anything.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.content.DialogInterface;

import com.fennevio.dvdprofiler.util.AppContext;

class WifiUpdateEnableDialogListener implements DialogInterface.OnClickListener {
	WifiUpdateEnableDialogListener(FragmentWifiUpdate fragment){
		this.fragment = fragment;
	}
	
	final FragmentWifiUpdate fragment;
	
	public void onClick(DialogInterface diagLog, int which) {
		AppContext.getActiveDatabase().forceSync = true;
	}
}
