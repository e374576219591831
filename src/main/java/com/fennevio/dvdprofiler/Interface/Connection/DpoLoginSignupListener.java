/*
 * Click handler on the login screen that asks the fragment to open a fixed web page for creating a
 * new account.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.view.View;

class DpoLoginSignupListener implements View.OnClickListener {
	DpoLoginSignupListener(FragmentDPOLogin fragment){
		this.fragment = fragment;
	}
	
	final FragmentDPOLogin fragment;
	
	@Override
	public void onClick(View v) {
		fragment.openUrl("http://www.vendor.example/iPhone/InAppLinks.aspx?ref=newaccount");
	}
}
