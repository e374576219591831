/*
 * Click handler that activates the tasks fragment's connection: selects it in the store, reloads
 * the enable-at-start preference (default true), resets the collection, marks the database as
 * switched and finishes the activity.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.view.View;

import com.fennevio.dvdprofiler.util.AppContext;

class ConnectionTasksEnableListener implements View.OnClickListener {
	ConnectionTasksEnableListener(FragmentConnectionTasks fragment){
		this.fragment = fragment;
	}
	
	final FragmentConnectionTasks fragment;
	
	public void onClick(View v) {
		AppContext.getInstance2().collectionStore.selectConnection(fragment.connection);
		
		AppContext.getInstance2().enabledAtStart = AppContext.getPrefBoolean("PCEnableAtStart", true);
		
		AppContext.resetCollection();
		AppContext.getInstance2().databaseSwitched = true;
		fragment.getActivity().finish();
	}
}
