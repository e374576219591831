/*
 * Builds and shows the update alert on the UI thread, stores it in the SDK's dialog field, and
 * then records in preferences that an update was shown. The finish flag makes the dialog forced:
 * it gets only the confirm button and cannot be cancelled. Otherwise it also gets a dismiss button
 * and can be cancelled. Button clicks go to PositiveClickListener and NegativeClickListener, which
 * reach the SDK through this runnable's task.
 */
package com.pelleren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.pelleren.util.SdkUtils;

class UpdateDialogRunnable implements Runnable {

    final UpdateCheckTask task;
	private final Activity activity;
	private final String activityTitle, activityContent,
			activityUpdateButton, activityDismissButton,
			activityTargetUrl;
	private final boolean activityFinishActivity, activityUpdateFromServer;

	UpdateDialogRunnable(final UpdateCheckTask updateTask,
			final Activity _activity, final String _activityTitle,
			final String _activityContent, final String _activityUpdateButton,
			final boolean _activityFinishActivity, 
			final String _activityDismissButton,final boolean _activityUpdateFromServer, final String _activityTargetUrl) {
		super();
		task = updateTask;
		activity = _activity;
		activityTitle = _activityTitle;
		activityContent = _activityContent;
		activityUpdateButton = _activityUpdateButton;
		activityFinishActivity = _activityFinishActivity;
		activityDismissButton = _activityDismissButton;
		activityUpdateFromServer = _activityUpdateFromServer;
		activityTargetUrl = _activityTargetUrl;
	}

	@Override
	public void run() {
		task.sdk.dialog = new AlertDialog.Builder(activity)
				.create();
		task.sdk.dialog.setIcon(android.R.drawable.ic_dialog_alert);
		task.sdk.dialog.setTitle(activityTitle);
		task.sdk.dialog.setMessage(activityContent);

		task.sdk.dialog.setButton(DialogInterface.BUTTON_POSITIVE,
				activityUpdateButton, new PositiveClickListener(UpdateDialogRunnable.this, activityUpdateFromServer,
						activity, activityFinishActivity,
						activityTargetUrl));
		if (!activityFinishActivity) {
			task.sdk.dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					activityDismissButton, new NegativeClickListener(UpdateDialogRunnable.this, activityFinishActivity,
							activity));
		}
		task.sdk.dialog.setCancelable(!activityFinishActivity);
		task.sdk.dialog.show();
		// This is set after show, and UpdateCheckTask reads it to skip later dialogs that are not
		// forced.
		SdkUtils.putBooleanPreference(task.sdk.context,"is_update_shown", true);
	}
}
