/*
 * Asks the server for update config in the background and, back on the main thread, shows an
 * update dialog when the reply calls for one. checkForUpdates sends a config request through
 * PayloadCipher.fetchConfig and yields null on an SdkException or JSONException. onUpdateResult
 * then reads the update message, applies the shown-once preference and the required-field checks,
 * and posts an UpdateDialogRunnable to the SDK's activity.
 */
package com.pelleren;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelleren.util.PayloadCipher;
import com.pelleren.util.SdkException;
import com.pelleren.util.SdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("rawtypes")
class UpdateCheckTask extends AsyncTask {
	private final Activity activity;

	final PellerenSdk sdk;

	UpdateCheckTask(PellerenSdk asyncSdk,
			final Activity app) {
		super();

		sdk = asyncSdk;
		activity = app;
	}

	protected JSONObject checkForUpdates(final Void... params) {
		final JSONObject errorResult = null;
		JSONObject result = errorResult;

		try {
			SdkUtils.logDebug("checking updates");

			final JSONObject payloadObject = sdk.buildRequest("config");
			result = PayloadCipher.fetchConfig(payloadObject.toString());
			return result;
		} catch (final SdkException e) {
			SdkUtils.logDebug(e.getMessage());
		} catch (final JSONException e) {
			SdkUtils.logDebug("JSONException");
		}

		return errorResult;
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		return checkForUpdates();
	}

	@Override
	protected void onCancelled() {
		SdkUtils.logDebug("canceling updates");
	}

	@Override
	protected void onPostExecute(final Object results) {
		onUpdateResult((JSONObject)results);
	}

	protected void onUpdateResult(final JSONObject result) {
		try {
			// No dialog is shown without an SDK activity to post to, a non-null reply, and a
			// show_update flag that is true.
			if (sdk.activity == null || result == null
					|| !result.optBoolean("show_update", false)) {
				SdkUtils.logDebug("no update available");
			} else {
				final JSONObject message = result.getJSONObject("update_msg");
				if (message == null) {
					return;
				}

				SdkUtils.logDebug("New update available");

				final String title = message.optString(
						"message_title", "");
				final String content = message.optString("message",
						"");
				final String targetUrl = message.optString(
						"target_url", "");
				final boolean finishActivity = message.optBoolean(
						"force_market_open", false);
				final boolean updateFromServer = message.optBoolean(
						"update_from_server", false);
				final String updateButton = message.optString(
						"button1_title", "Update");
				final String dismissButton = message.optString(
						"button2_title", "Dismiss");
				// A dialog that was already shown is not shown again unless it forces the market
				// open. For example, shown=true with force=false returns here, while shown=true
				// with force=true still goes on to the check that title, content and URL are all
				// non-empty.
				boolean isUpdateShown = SdkUtils.getBooleanPreference(sdk.context,"is_update_shown", false);
				if (isUpdateShown && !finishActivity) {
					return;
				} else if (TextUtils.isEmpty(title)
						|| TextUtils.isEmpty(content)
						|| TextUtils.isEmpty(targetUrl)) {
					return;
				}

				// The dialog is built on this task's activity, while sdk.activity only supplies
				// the UI thread, and these are separate references.
				sdk.activity.runOnUiThread(new UpdateDialogRunnable(
						UpdateCheckTask.this, activity, title, content, updateButton,
						finishActivity, dismissButton,updateFromServer, targetUrl));
			}
		} catch (final JSONException ignored) {
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
