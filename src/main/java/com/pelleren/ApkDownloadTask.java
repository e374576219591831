/*
 * Downloads an APK from a URL on a background thread while a horizontal progress dialog shows the
 * percent done, then hands the saved file to the SDK's installer. onPreExecute builds the dialog
 * on the UI thread, doInBackground runs downloadApk, whose percent updates reach
 * onDownloadProgress, and onPostExecute passes the result to onDownloadFinished. downloadApk sets
 * apkName, which installPackage then reads, so installing must come after the download. If the
 * download or install fails, the URL is opened in a browser instead.
 */
package com.pelleren;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.pelleren.util.SdkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressWarnings("rawtypes")
class ApkDownloadTask extends AsyncTask {
	private final String url;
	private final Activity activity;
	private final boolean finishActivity;
	private ProgressDialog progressDialog;
	private String apkName;
	boolean saveToExternal;

	final PellerenSdk sdk;

	ApkDownloadTask(PellerenSdk pellerenSdk, final Activity activity,
			final String targetUrl, final boolean finishActivity) {
		sdk = pellerenSdk;
		this.activity = activity;
		url = targetUrl;
		this.finishActivity = finishActivity;
		apkName = new StringBuilder(
				String.valueOf(SdkUtils.getAppName(activity))).append("_")
				.toString();
		saveToExternal = false;
	}

	@SuppressLint("WorldReadableFiles")
	protected Boolean downloadApk(final Void... params) {
		boolean downloadStatus = false;
		try {
			// saveToExternal stays false: the package is kept in the app's own files, where no
			// other app can replace it before the installer reads it.
			final URL newUrl = new URL(url);
			final HttpURLConnection connection = (HttpURLConnection) newUrl
					.openConnection();
			connection.setRequestMethod("GET");
			connection.setDoOutput(true);
			connection.connect();

			final int fileLength = connection.getContentLength();

			if (TextUtils.isEmpty(apkName))
				apkName = "new_";

			// The timestamp suffix gives each download its own file name, so "Demo_" becomes
			// "Demo_<millis>.apk"; installPackage later finds the file by this same name.
			apkName = new StringBuilder(String.valueOf(apkName))
					.append(System.currentTimeMillis()).append(".apk")
					.toString();

			OutputStream output;
			if (saveToExternal) {
				final File sdCard = new File(
						Environment.getExternalStorageDirectory() + "/Pelleren");
				if (!sdCard.exists()) {
					sdCard.mkdir();
				}
				output = new FileOutputStream(sdCard + "/" + apkName);
			} else {
				output = sdk.context.openFileOutput(apkName,
						Context.MODE_WORLD_READABLE);
			}

			final InputStream input = connection.getInputStream();
			final byte[] data = new byte[1024];
			long total = 0L;
			int count = 0;
			int progress = 0;
			int lastProgress = 0;
			while ((count = input.read(data)) > 0) {
				total += count;
				// The percent is computed in long so large files don't overflow int; 2048 of 10240
				// bytes gives 20. Only a change of whole percent is published, so the dialog gets
				// at most about a hundred updates.
				progress = (int) (total * 100L / fileLength);
				if (progress != lastProgress) {
					publishProgress(new Integer[] { (int) (total * 100L / fileLength) });
					lastProgress = progress;
				}
				output.write(data, 0, count);
			}

			output.flush();
			output.close();
			input.close();

			SdkUtils.logDebug("Downloaded latest version: " + apkName + " | Size: " + total);
			downloadStatus = true;
		} catch (final Exception e) {
			downloadStatus = false;
		}
		return downloadStatus;
	}

	protected void onDownloadFinished(final Boolean downloadStatus) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (downloadStatus) {
			final boolean installStatus = sdk.installPackage(activity,saveToExternal,apkName);
			if (!installStatus) {
				sdk.showMessage(
						activity,
						"Failed to download, launching browser");
				SdkUtils.openUpdateLink(activity, url);
			}
		} else {
			sdk.showMessage(
					activity,
					"Failed to auto download latest version, Launching in browser");
			SdkUtils.openUpdateLink(activity, url);
		}

		// This runs after either outcome, so an activity asked to finish closes even when the
		// browser was launched.
		if (finishActivity && activity != null) {
			activity.finish();
		}
	}

	protected void onDownloadProgress(final Integer... values) {
		if (progressDialog != null) {
			progressDialog.setProgress(values[0]);
		}
	}

	@Override
	protected Object doInBackground(final Object... arg0) {
		return downloadApk();
	}

	@Override
	protected void onPostExecute(final Object result) {
		// In this raw AsyncTask the Boolean from downloadApk arrives as a plain Object and is cast
		// back here.
		onDownloadFinished((Boolean)result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("Downloading new version...");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.setMax(100);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.show();
	}

	@Override
	protected void onProgressUpdate(final Object... values) {
		// The cast holds because publishProgress is given an Integer[], which the varargs call
		// passes through as this values array.
		onDownloadProgress((Integer[])values);
	}
}
