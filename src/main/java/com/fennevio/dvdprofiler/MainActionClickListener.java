/*
 * Dialog button handler that passes the name given at construction to the main activity's
 * onNameConfirmed, whichever button was pressed.
 */
package com.fennevio.dvdprofiler;

import android.content.DialogInterface;

class MainActionClickListener implements DialogInterface.OnClickListener {
	
	final ActivityMain activity;
	private final String name;
	
	MainActionClickListener(ActivityMain activity, String name) {
		this.activity = activity;
		this.name = name;
	}
	
	public void onClick(DialogInterface dialog, int id) {
		activity.onNameConfirmed(name);
	}
}
