/*
 * Click handler on the settings screen that calls the fragment's saveSettings and does nothing
 * else.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.view.View;

class WiFiSettingsApplyListener implements View.OnClickListener {
	WiFiSettingsApplyListener(FragmentWiFiSettings fragment){
		this.fragment = fragment;
	}
	
	final FragmentWiFiSettings fragment;
	
	public void onClick(View v) {
		fragment.saveSettings();
	}
}
