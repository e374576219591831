/*
 * Click handler on the update screen that calls the fragment's showWiFiChanges and nothing else.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.view.View;

class WifiUpdateStartListener implements View.OnClickListener {
	WifiUpdateStartListener(FragmentWifiUpdate fragment){
		this.fragment = fragment;
	}
	
	final FragmentWifiUpdate fragment;
	
	public void onClick(View v) {
		fragment.showWiFiChanges();
	}
}
