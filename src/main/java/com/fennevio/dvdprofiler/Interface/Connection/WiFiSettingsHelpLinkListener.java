/*
 * Click handler on the settings screen that asks the fragment to open a fixed help web page.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.view.View;

class WiFiSettingsHelpLinkListener implements View.OnClickListener {
	WiFiSettingsHelpLinkListener(FragmentWiFiSettings fragment){
		this.fragment = fragment;
	}
	
	final FragmentWiFiSettings fragment;
	
	@Override
	public void onClick(View v) {
		fragment.openUrl("http://www.vendor.example/iPhone/DPConnect.aspx");
	}
}
