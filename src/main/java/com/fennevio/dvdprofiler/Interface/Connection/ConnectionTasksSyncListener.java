/*
 * Click handler on the connection tasks screen whose sole action is the fragment's confirmDelete.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.view.View;

class ConnectionTasksSyncListener implements View.OnClickListener {
	ConnectionTasksSyncListener(FragmentConnectionTasks fragment){
		this.fragment = fragment;
	}
	
	final FragmentConnectionTasks fragment;
	
	public void onClick(View v) {
		fragment.confirmDelete();
	}
}
