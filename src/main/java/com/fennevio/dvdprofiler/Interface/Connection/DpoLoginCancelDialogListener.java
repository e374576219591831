/*
 * Cancel handler for a login-screen dialog; cancelling takes no action, so the fragment stays as
 * it was.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.content.DialogInterface;

class DpoLoginCancelDialogListener implements DialogInterface.OnCancelListener {
	DpoLoginCancelDialogListener(FragmentDPOLogin fragment){
		this.fragment = fragment;
	}
	
	final FragmentDPOLogin fragment;
	
	public void onCancel(DialogInterface dialog) {
		//do nothing
	}
}
