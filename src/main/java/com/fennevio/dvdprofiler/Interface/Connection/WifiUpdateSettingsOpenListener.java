/*
 * Click handler that replaces the update screen with the connection settings fragment via
 * replaceFragment.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.view.View;

class WifiUpdateSettingsOpenListener implements View.OnClickListener {
	WifiUpdateSettingsOpenListener(FragmentWifiUpdate fragment){
		this.fragment = fragment;
	}
	
	final FragmentWifiUpdate fragment;
	
	public void onClick(View v) {
		fragment.replaceFragment(new FragmentWiFiSettings());
	}
}
