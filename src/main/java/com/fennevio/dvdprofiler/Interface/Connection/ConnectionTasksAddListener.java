/*
 * Click handler that pushes a new connection name fragment onto the tasks screen via
 * addFragmentWithEntry, changing no connection state itself.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.view.View;

class ConnectionTasksAddListener implements View.OnClickListener {
	ConnectionTasksAddListener(FragmentConnectionTasks fragment){
		this.fragment = fragment;
	}
	
	final FragmentConnectionTasks fragment;
	
	public void onClick(View v) {
		fragment.addFragmentWithEntry(new FragmentConnectionName());
	}
}
