/*
 * Click handler that makes the fragment's connection local-only, then chooses the next setup step.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.view.View;

import com.fennevio.dvdprofiler.Model.constants.ConnectionType;
import com.fennevio.dvdprofiler.util.AppContext;

class SelectConnTypeListener implements View.OnClickListener {
	SelectConnTypeListener(FragmentSelectConnType fragment){
		this.fragment = fragment;
	}
	
	final FragmentSelectConnType fragment;
	
	public void onClick(View v) {
		fragment.connection.connectionType = ConnectionType.ConnectionTypeLocalOnly;
		
		// A connection already in the store skips the storage choice; a new one sees the storage
		// picker only when external storage is mounted or a card exists, else goes to naming.
		if (AppContext.getInstance2().collectionStore.connections.indexOf(fragment.connection) >= 0)
			fragment.openConnectionName();
		else if (AppContext.isExternalStorageMounted() || AppContext.hasExternalSdCard())
			fragment.addFragmentWithEntry(new FragmentConnectionLocalStorage());
		else
			fragment.openConnectionName();
	}
}
