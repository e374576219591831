/*
 * Click handler that sets the fragment's connection to internal SD card storage, then pushes the
 * connection name fragment so setup continues there.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.view.View;

import com.fennevio.dvdprofiler.Model.constants.StorageLocation;

class LocalStorageInternalListener implements View.OnClickListener {
	LocalStorageInternalListener(FragmentConnectionLocalStorage fragment){
		this.fragment = fragment;
	}
	
	final FragmentConnectionLocalStorage fragment;
	
	public void onClick(View v) {
		fragment.connection.storageLocation = StorageLocation.InternalSDCard;
		fragment.addFragmentWithEntry(new FragmentConnectionName());
	}
}
