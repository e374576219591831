/*
 * Dialog button handler that calls stopSyncing on the active database and nothing more, leaving
 * the screen, spinner and updating flag unchanged.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.content.DialogInterface;

import com.fennevio.dvdprofiler.util.AppContext;

class WifiUpdateSyncDialogListener implements DialogInterface.OnClickListener {
	WifiUpdateSyncDialogListener(FragmentWifiUpdate fragment){
		this.fragment = fragment;
	}
	
	final FragmentWifiUpdate fragment;
	
	public void onClick(DialogInterface diagLog, int which) {
		AppContext.getActiveDatabase().stopSyncing();
	}
}
