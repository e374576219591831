/*
 * Click handler that swaps the update screen for the update settings fragment through
 * replaceFragment.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.view.View;

class WifiUpdateOpenSettingsListener implements View.OnClickListener {
	WifiUpdateOpenSettingsListener(FragmentWifiUpdate fragment){
		this.fragment = fragment;
	}
	
	final FragmentWifiUpdate fragment;
	
	public void onClick(View v) {
		fragment.replaceFragment(new FragmentWiFiUpdateSettings());
	}
}
