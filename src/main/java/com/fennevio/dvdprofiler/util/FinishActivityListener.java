/*
 * Dialog button handler that finishes the given activity whichever button is pressed, ignoring the
 * dialog and the button index.
 */
package com.fennevio.dvdprofiler.util;

import android.app.Activity;
import android.content.DialogInterface;

public class FinishActivityListener implements DialogInterface.OnClickListener {

	private final Activity activity;

	public FinishActivityListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int i) {
		activity.finish();
	}

}
