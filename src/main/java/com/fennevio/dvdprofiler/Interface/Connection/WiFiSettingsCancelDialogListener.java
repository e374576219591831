/*
 * Cancel handler for a settings-screen dialog; cancelling takes no action and leaves the
 * fragment's state unchanged.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.content.DialogInterface;

class WiFiSettingsCancelDialogListener implements DialogInterface.OnCancelListener {
	WiFiSettingsCancelDialogListener(FragmentWiFiSettings fragment){
		this.fragment = fragment;
	}
	
	final FragmentWiFiSettings fragment;
	
	public void onCancel(DialogInterface dialog) {
		//do nothing
	}
}
