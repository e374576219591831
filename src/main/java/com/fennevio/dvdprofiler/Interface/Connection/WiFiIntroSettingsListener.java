/*
 * Click handler that pushes a new settings fragment from the intro screen via
 * addFragmentWithEntry.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.view.View;

class WiFiIntroSettingsListener implements View.OnClickListener {
	WiFiIntroSettingsListener(FragmentWiFiIntro fragment){
		this.fragment = fragment;
	}
	
	final FragmentWiFiIntro fragment;
	
	public void onClick(View v) {
		fragment.addFragmentWithEntry(new FragmentWiFiSettings());
	}
}
