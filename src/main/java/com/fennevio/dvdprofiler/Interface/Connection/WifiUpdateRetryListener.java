/*
 * Dialog button handler on the update screen that calls the fragment's startSync, whichever button
 * fires it.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.content.DialogInterface;

class WifiUpdateRetryListener implements DialogInterface.OnClickListener {
	WifiUpdateRetryListener(FragmentWifiUpdate fragment){
		this.fragment = fragment;
	}
	
	final FragmentWifiUpdate fragment;
	
	public void onClick(DialogInterface diagLog, int which) {
		fragment.startSync();
	}
}
