/*
 * Click handler that pushes a fresh connection type picker onto the tasks screen through
 * addFragmentWithEntry.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.view.View;

class ConnectionTasksSelectTypeListener implements View.OnClickListener {
	ConnectionTasksSelectTypeListener(FragmentConnectionTasks fragment){
		this.fragment = fragment;
	}
	
	final FragmentConnectionTasks fragment;
	
	public void onClick(View v) {
		fragment.addFragmentWithEntry(new FragmentSelectConnType());
	}
}
