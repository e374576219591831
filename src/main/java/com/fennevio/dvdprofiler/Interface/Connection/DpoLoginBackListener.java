/*
 * Click handler on the login screen that calls the fragment's attemptLogin and holds no state.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.view.View;

class DpoLoginBackListener implements View.OnClickListener {
	DpoLoginBackListener(FragmentDPOLogin fragment){
		this.fragment = fragment;
	}
	
	final FragmentDPOLogin fragment;
	
	public void onClick(View v) {
		fragment.attemptLogin();
	}
}
