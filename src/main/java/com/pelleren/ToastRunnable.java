/*
 * When run, shows a short toast of the stored message using the stored activity as context, so it
 * must run on a thread with a Looper, such as the UI thread.
 */
package com.pelleren;

import android.app.Activity;
import android.widget.Toast;

class ToastRunnable implements Runnable {

    final PellerenSdk sdk;
    private final Activity activity;
    private final String message;

	ToastRunnable(PellerenSdk pellerenSdk, Activity app, String msg) {
		sdk = pellerenSdk;
		activity = app;
		message = msg;
	}

	@Override
	public void run() {
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();		
	}

}
