/*
 * Switch handler that copies the checked state into the active database's autoDownload flag, then
 * resets the loaded collection; it also fires on programmatic setChecked calls.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.widget.CompoundButton;

import com.fennevio.dvdprofiler.util.AppContext;

class WiFiUpdateOptionToggleListener implements CompoundButton.OnCheckedChangeListener {
	WiFiUpdateOptionToggleListener(FragmentWiFiUpdateSettings fragment){
		this.fragment = fragment;
	}
	
	final FragmentWiFiUpdateSettings fragment;
	
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		AppContext.getActiveDatabase().autoDownload = isChecked;
		AppContext.resetCollection();
	}
}
