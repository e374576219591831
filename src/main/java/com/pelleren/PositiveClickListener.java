/*
 * Handles the update dialog's confirm button. When the update comes from the server, startDownload
 * on the SDK receives the activity, the finish flag and the URL. Otherwise the link is opened
 * through SdkUtils, and the activity is finished if the flag is set and the activity is non-null.
 */
package com.pelleren;

import android.app.Activity;
import android.content.DialogInterface;

import com.pelleren.util.SdkUtils;

class PositiveClickListener implements DialogInterface.OnClickListener {
    final UpdateDialogRunnable parent;
	private final boolean finishActivity, updateFromServer;
	private final Activity activity;
	private final String targetUrl;

	PositiveClickListener(UpdateDialogRunnable parent, final boolean _activityUpdateFromServer,
			final Activity app, final boolean _activityFinishActivity,
			final String _activityTargetUrl) {
		this.parent = parent;
		updateFromServer = _activityUpdateFromServer;
		activity = app;
		finishActivity = _activityFinishActivity;
		targetUrl = _activityTargetUrl;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (updateFromServer) {
			parent.task.sdk.startDownload(activity, finishActivity, targetUrl);
		} else {
			SdkUtils.openUpdateLink(activity, targetUrl);
			if (finishActivity && activity != null) {
				activity.finish();
			}
		}
	}
}
