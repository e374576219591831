package com.fennevio.dvdprofiler.Interface.Connection;

import android.view.View;

/**
 * Update button on the update screen: starts the update, asking first when unsent changes would be lost.
 */
class WifiUpdateBackListener implements View.OnClickListener {
	WifiUpdateBackListener(FragmentWifiUpdate fragment){
		this.fragment = fragment;
	}
	
	final FragmentWifiUpdate fragment;
	
	public void onClick(View v) {
		fragment.confirmUpdate();
	}
}
