/*
 * Close button handler: while an update runs it asks for confirmation through the cancel dialog,
 * otherwise it finishes the activity at once.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.view.View;

class WifiUpdateCloseListener implements View.OnClickListener {
	WifiUpdateCloseListener(FragmentWifiUpdate fragment){
		this.fragment = fragment;
	}
	
	final FragmentWifiUpdate fragment;
	
	public void onClick(View v) {
		if (fragment.updating)
			fragment.showCancelUpdateDialog();
		else
			fragment.getActivity().finish();
	}
}
