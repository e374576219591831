/*
 * Dialog button handler that resets the loaded collection and closes the activity, without
 * selecting the connection as the default-name dialog handler does.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.content.DialogInterface;

import com.fennevio.dvdprofiler.util.AppContext;

class ConnectionNameDialogCloseListener implements DialogInterface.OnClickListener {
	ConnectionNameDialogCloseListener(FragmentConnectionName fragment){
		this.fragment = fragment;
	}
	
	final FragmentConnectionName fragment;
	
	public void onClick(DialogInterface diagLog, int which) {
		AppContext.resetCollection();
		fragment.getActivity().finish();
	}
}
