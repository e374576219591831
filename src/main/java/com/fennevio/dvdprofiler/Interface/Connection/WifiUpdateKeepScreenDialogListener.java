/*
 * Dialog button handler that lets the display sleep again and stops syncing on the active
 * database, without calling markBusy or clearing updating.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.content.DialogInterface;

import com.fennevio.dvdprofiler.util.AppContext;

class WifiUpdateKeepScreenDialogListener implements DialogInterface.OnClickListener {
	WifiUpdateKeepScreenDialogListener(FragmentWifiUpdate fragment){
		this.fragment = fragment;
	}
	
	final FragmentWifiUpdate fragment;
	
	public void onClick(DialogInterface diagLog, int which) {
		fragment.getView().setKeepScreenOn(false);
		AppContext.getActiveDatabase().stopSyncing();
	}
}
