package com.fennevio.dvdprofiler.Interface.Connection;

import android.view.View;

/**
 * Maximum image size button on the update settings screen: shows the size picker.
 */
class WiFiUpdateSettingsBackListener implements View.OnClickListener {
	WiFiUpdateSettingsBackListener(FragmentWiFiUpdateSettings fragment){
		this.fragment = fragment;
	}
	
	final FragmentWiFiUpdateSettings fragment;
	
	public void onClick(View v) {
		fragment.showImageSizePicker();
	}
}
