/*
 * Click handler on the connection tasks screen that delegates to the fragment's openConnection,
 * passing no state of its own.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.view.View;

class ConnectionTasksRefreshListener implements View.OnClickListener {
	ConnectionTasksRefreshListener(FragmentConnectionTasks fragment){
		this.fragment = fragment;
	}
	
	final FragmentConnectionTasks fragment;
	
	public void onClick(View v) {
		fragment.openConnection();
	}
}
