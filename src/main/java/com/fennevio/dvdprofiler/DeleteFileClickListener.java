/*
 * Dialog button handler that first deletes the filter sets directory through AppContext, then
 * reports the name given at construction to the main activity's onNameConfirmed.
 */
package com.fennevio.dvdprofiler;

import android.content.DialogInterface;

import com.fennevio.dvdprofiler.util.AppContext;

import java.io.FileNotFoundException;

class DeleteFileClickListener implements DialogInterface.OnClickListener {
	
	final ActivityMain activity;
	private final String name;
	
	DeleteFileClickListener(ActivityMain activity, String name) {
		this.activity = activity;
		this.name = name;
	}
	
	public void onClick(DialogInterface dialog, int id) {
		try {
			AppContext.deletePath(AppContext.getFilterSetsDir());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		activity.onNameConfirmed(name);
	}
}
