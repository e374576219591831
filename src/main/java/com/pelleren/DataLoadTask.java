/*
 * Runs SDK startup off the main thread: it starts crash reporting, ensures a UUID, loads screen
 * metrics, and then returns the result of submitOfflineCrash.
 */
package com.pelleren;

import android.os.AsyncTask;

@SuppressWarnings("rawtypes")
class DataLoadTask extends AsyncTask {

    final PellerenSdk sdk;

	DataLoadTask(PellerenSdk pellerenSdk) {
		super();
		sdk = pellerenSdk;
	}

	protected String loadData(final String... params) {
		sdk.startCrashReporting();
		sdk.ensureUuid();
		sdk.loadScreenMetrics();
		return sdk.submitOfflineCrash();
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		return loadData();
	}
}
