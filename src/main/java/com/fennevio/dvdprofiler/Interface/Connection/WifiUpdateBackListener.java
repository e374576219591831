package com.fennevio.dvdprofiler.Interface.Connection;

import android.view.View;

/**
 * Back button on the update screen.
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
