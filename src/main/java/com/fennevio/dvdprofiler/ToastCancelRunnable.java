/*
 * Runnable that cancels the toast given at construction when it runs.
 */
package com.fennevio.dvdprofiler;

import android.widget.Toast;

class ToastCancelRunnable implements Runnable {
	final ActivityMain activity;
	private final Toast toast;

	ToastCancelRunnable(ActivityMain activity, Toast toast) {
		this.activity = activity;
		this.toast = toast;
	}
	
	public void run() {
		this.toast.cancel();
	}
}
