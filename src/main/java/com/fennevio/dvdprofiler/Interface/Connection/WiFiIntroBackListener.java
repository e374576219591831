/*
 * Click handler on the intro screen that delegates to the fragment's goBack, keeping no state.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.view.View;

class WiFiIntroBackListener implements View.OnClickListener {
	WiFiIntroBackListener(FragmentWiFiIntro fragment){
		this.fragment = fragment;
	}
	
	final FragmentWiFiIntro fragment;
	
	public void onClick(View v) {
		fragment.goBack();
	}
}
