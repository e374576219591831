/*
 * Click handler on the settings screen whose only action is the fragment's setDefaultPort.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.view.View;

class WiFiSettingsCancelListener implements View.OnClickListener {
	WiFiSettingsCancelListener(FragmentWiFiSettings fragment){
		this.fragment = fragment;
	}
	
	final FragmentWiFiSettings fragment;
	
	public void onClick(View v) {
		fragment.setDefaultPort();
	}
}
