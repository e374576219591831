/*
 * Dialog button handler on the settings screen that calls the fragment's proceedAfterConnect,
 * whichever button fires it.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.content.DialogInterface;

class WiFiSettingsDialogOkListener implements DialogInterface.OnClickListener {
	WiFiSettingsDialogOkListener(FragmentWiFiSettings fragment){
		this.fragment = fragment;
	}
	
	final FragmentWiFiSettings fragment;
	
	public void onClick(DialogInterface dialog, int which) {
		fragment.proceedAfterConnect();
	}
}
