/*
 * Click handler on the intro screen that calls the fragment's goBack and nothing else.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.view.View;

class DpoIntroBackListener implements View.OnClickListener {
	DpoIntroBackListener(FragmentDPOIntro fragment){
		this.fragment = fragment;
	}
	
	final FragmentDPOIntro fragment;
	
	public void onClick(View v) {
		fragment.goBack();
	}
}
