/*
 * Dialog button handler that stops an update but keeps the screen open: lets the display sleep
 * again, clears updating, and calls markBusy then stopSyncing on the active database.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.content.DialogInterface;

import com.fennevio.dvdprofiler.util.AppContext;

class WifiUpdateCancelDialogListener implements DialogInterface.OnClickListener {
	WifiUpdateCancelDialogListener(FragmentWifiUpdate fragment){
		this.fragment = fragment;
	}
	
	final FragmentWifiUpdate fragment;
	
	public void onClick(DialogInterface diagLog, int which) {
		
		fragment.getView().setKeepScreenOn(false);
		fragment.updating = false;
		
		AppContext.getActiveDatabase().markBusy();
		AppContext.getActiveDatabase().stopSyncing();
	}
}
