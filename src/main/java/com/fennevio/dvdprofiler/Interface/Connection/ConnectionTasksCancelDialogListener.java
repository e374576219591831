/*
 * Dialog button handler for the connection tasks screen; any button it is attached to calls the
 * fragment's deleteDatabase, whichever one fires.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.content.DialogInterface;

class ConnectionTasksCancelDialogListener implements DialogInterface.OnClickListener {
	ConnectionTasksCancelDialogListener(FragmentConnectionTasks fragment){
		this.fragment = fragment;
	}
	
	final FragmentConnectionTasks fragment;
	
	public void onClick(DialogInterface diagLog, int which) {
		fragment.deleteDatabase();
	}
}
