/*
 * Click handler on the intro screen that hands control to the fragment's onContinue.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.view.View;

class DpoIntroNextListener implements View.OnClickListener {
	DpoIntroNextListener(FragmentDPOIntro fragment){
		this.fragment = fragment;
	}
	
	final FragmentDPOIntro fragment;
	
	public void onClick(View v) {
		fragment.onContinue();
	}
}
