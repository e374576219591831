/*
 * Dialog button handler that makes the fragment's connection the selected one, reloads the
 * enable-at-start preference (default true), resets the loaded collection, flags the database as
 * switched and then closes the activity.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.content.DialogInterface;

import com.fennevio.dvdprofiler.util.AppContext;

class ConnectionNameDefaultDialogListener implements DialogInterface.OnClickListener {
	ConnectionNameDefaultDialogListener(FragmentConnectionName fragment){
		this.fragment = fragment;
	}
	
	final FragmentConnectionName fragment;
	
	public void onClick(DialogInterface agLog, int which) {
		AppContext.getInstance2().collectionStore.selectConnection(fragment.connection);
		
		AppContext.getInstance2().enabledAtStart = AppContext.getPrefBoolean("PCEnableAtStart", true);
		
		AppContext.resetCollection();
		AppContext.getInstance2().databaseSwitched = true;
		fragment.getActivity().finish();
	}
}
