/*
 * Handles the update dialog's dismiss button, finishing the given activity only when the finish
 * flag is set and the activity is non-null.
 */
package com.pelleren;

import android.app.Activity;
import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener {
    final UpdateDialogRunnable parent;
	private final boolean finishActivity;
	private final Activity activity;

	NegativeClickListener(UpdateDialogRunnable updateDialogRunnable,
			final boolean _activityFinishActivity, final Activity app) {
		parent = updateDialogRunnable;
		finishActivity = _activityFinishActivity;
		activity = app;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (finishActivity && activity != null) {
			activity.finish();
		}
	}
}
