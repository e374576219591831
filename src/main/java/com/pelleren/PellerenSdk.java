/*
 * Holds the single crash-reporting and update-check client for an app, created once through
 * getInstance and kept in a static field. The constructor checks the context, the INTERNET
 * permission and the secret, then checkConfiguration compares the stored version code and secret
 * with the current ones. A new version or a changed secret starts an InitTask; a match sets
 * secretKey directly and starts a DataLoadTask. Crash traces go into the private file
 * pelleren.trace through saveCrashTrace, are read back by readOfflineCrash, and are deleted once
 * submitOfflineCrash gets a non-null reply. Update checks and APK downloads each keep at most one
 * unfinished AsyncTask and cancel it before starting another.
 */
package com.pelleren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.pelleren.callback.CrashCallback;
import com.pelleren.util.CrashReporter;
import com.pelleren.util.DeviceIdGenerator;
import com.pelleren.util.PayloadCipher;
import com.pelleren.util.SdkException;
import com.pelleren.util.SdkUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class PellerenSdk {

	/**
	 * Handed to CrashReporter.register in startCrashReporting; the adapter is built with a
	 * reference to this instance.
	 */
	CrashCallback listener = new CrashHandlerAdapter(this);
	/**
	 * Shared instance: the first getInstance call creates it, and later calls return it and ignore
	 * their context and secret arguments.
	 */
	private static PellerenSdk psdk;
	Activity activity;
	String secretKey;
	Context context;
	CrashReporter crashReporter;
	/**
	 * Extra device identifier; buildCrashReport adds it as devuuid only when it is non-empty.
	 */
	String deviceUuid = "";
	private boolean crashReportingEnabled = true;
	/**
	 * -1 means not measured yet; loadScreenMetrics fills both sizes once and buildDeviceState
	 * reports them.
	 */
	private int screenWidth = -1;
	private int screenHeight = -1;
	FeedbackType feedbackType = FeedbackType.FEEDBACK;
	/**
	 * Preference key under which ensureUuid stores the generated id and buildCrashReport reads it
	 * back.
	 */
	String uuidKey = "uuid";
	CrashMode layoutMode = CrashMode.DEFAULT;
	AlertDialog dialog = null;
	/**
	 * At most one update check runs; startUpdateCheck and unregisterUpdateReceiver cancel an
	 * unfinished one.
	 */
	AsyncTask updateTask = null;
	/**
	 * Holds the ApkDownloadTask started by startDownload, so a new download cancels one that is
	 * still running.
	 */
	AsyncTask crashTask = null;

	/**
	 * synchronized so that two threads calling at once cannot build two instances.
	 */
	public static synchronized PellerenSdk getInstance(Context context,
			String secret) {
		if (psdk == null) {
			psdk = new PellerenSdk(context, secret);
		}
		return psdk;
	}

	/**
	 * Each failed check returns early with context or secretKey left unset, and later methods test
	 * those fields before acting.
	 */
	PellerenSdk(Context context, String secret) {
		if (null == context) {
			SdkUtils.logDebug("invalid parameters,  failed to get PellerenSDK instance");
			return;
		}
		this.context = context;
		if (!SdkUtils.hasPermission(this.context, "android.permission.INTERNET")) {
			SdkUtils.logDebug("please add android.permission.INTERNET in manifest file, failed to get PellerenSDK instance");
			return;
		}
		if (TextUtils.isEmpty(secret)) {
			SdkUtils.logDebug("invalid secret_key, failed to get PellerenSDK instance");
			return;
		}
		SdkUtils.logDebug("initializing PellerenAndroidSDK 1.0");
		checkConfiguration(secret);
	}

	/**
	 * Returns the file's text with the platform line separator after every line, so stored "X"
	 * comes back as "X\n". A null context or a missing file gives an empty string, and a read
	 * error returns whatever was read before it.
	 */
	public static String readOfflineCrash(Context context) {

		StringBuffer stackTrace = new StringBuffer();
		String line;

		if (null != context) {
			try {

				String newLine = System.getProperty("line.separator");

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(
								context.openFileInput("pelleren.trace")));
				while ((line = reader.readLine()) != null) {
					stackTrace.append(line);
					stackTrace.append(newLine);
				}
			} catch (FileNotFoundException e) {
				SdkUtils.logDebug("crashreport:not found any crash");
			} catch (IOException e) {
			}
		}
		String trace = stackTrace.toString();
		return trace;
	}

	/**
	 * Puts the crash fields, logcat, memory info and device state under "crash" inside the common
	 * envelope from buildRequest.
	 */
	final String buildCrashReport(String message, String filename,
			String deviceId, String clazz, int lineno) throws JSONException {

		// crash report
		JSONObject request = buildRequest("crash");
		JSONObject crash = new JSONObject();
		crash.put("full_exception", message);
		crash.put("file", filename);
		crash.put("class", deviceId);
		crash.put("method", clazz);
		crash.put("logcat", SdkUtils.getLogcat(this.context, ""));
		crash.put("memdump", SdkUtils.getMemoryInfo());
		crash.put("lineno", Integer.toString(lineno));
		crash.put("device_state", buildDeviceState());
		crash.put("uuid", SdkUtils.getStringPreference(context, this.uuidKey));
		request.put("crash", crash);
		// devuuid is added after request.put and still appears in the output, because request
		// holds the same JSONObject.
		if (!TextUtils.isEmpty(deviceUuid))
			crash.put("devuuid", deviceUuid);
		return request.toString();
	}

	void showMessage(final Activity activity, final String message) {
		if (activity == null || TextUtils.isEmpty(message))
			return;

		// Toast work must run on the UI thread, so the runnable is posted to the activity instead
		// of running on the caller's thread.
		activity.runOnUiThread(new ToastRunnable(this, activity, message));
	}

	void startDownload(Activity activity, boolean flag, String url) {
		if (crashTask != null
				&& crashTask.getStatus() != AsyncTask.Status.FINISHED) {
			crashTask.cancel(true);
			crashTask = null;
		}
		crashTask = new ApkDownloadTask(this, activity, url, flag).execute();

	}

	/**
	 * The trace is deleted only when submission returned a non-null result, so a failed send keeps
	 * it for a later attempt.
	 */
	private void deleteCrashTrace(JSONObject result) {
		if (result != null && this.context != null) {
			context.deleteFile("pelleren.trace");
		}
	}

	private synchronized void configure(boolean loadConfig,
			boolean needToUpdate, String versionCode, String secret) {

		if (context == null) {
			return;
		}
		// The InitTask path passes the raw secret to the task; only the else branch sets secretKey
		// here, then loads the configuration.
		if (loadConfig)
			new InitTask(this, secret, needToUpdate, versionCode).execute();
		else {
			this.secretKey = secret;
			SdkUtils.logDebug("confiured PellerenAndroidSDK 1.0 successfully");
			requestConfig();
		}
	}

	/**
	 * New or changed version code leads to full init; same version with a different stored secret
	 * removes the stored secret and does full init; same version and same secret takes the quick
	 * path. Example: stored "12" and current "13" calls configure(true, true, "13", secret).
	 */
	private void checkConfiguration(String secret) {
		if (null == this.context || TextUtils.isEmpty(secret)) {
			SdkUtils.logDebug("invalid parameters, failed to confiure sdk");
			return;
		}
		String versionCode = SdkUtils.getVersionCode(this.context);
		if (TextUtils.isEmpty(versionCode)) {
			SdkUtils.logDebug("invalid versionCode, failed to confiure sdk.");
			return;
		}
		String oldVerisonCode = SdkUtils.getStringPreference(this.context, "version_code");
		if (TextUtils.isEmpty(oldVerisonCode)
				|| !oldVerisonCode.equalsIgnoreCase(versionCode)) {
			configure(true, true, versionCode, secret);
		} else {
			String secretKey = SdkUtils.getStringPreference(this.context, "secret_key");
			if (!secretKey.equalsIgnoreCase(secret)) {
				SdkUtils.removePreference(this.context, "secret_key");
				configure(true, true, versionCode, secret);
			} else {
				configure(false, false, versionCode, secretKey);
			}
		}

	}

	/**
	 * fromServer reads the APK from a folder on external storage, otherwise from the activity's
	 * private files dir. The file goes to the system installer through ACTION_VIEW with the APK
	 * MIME type, and any exception, such as a null activity, returns false.
	 */
	final boolean installPackage(Activity activity, boolean fromServer,
			String fileName) {
		try {
			File file = null;
			if (fromServer) {
				file = new File(Environment.getExternalStorageDirectory()
						+ "/Pelleren/" + fileName);
			} else {
				file = new File(activity.getFilesDir(), fileName);
			}

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			activity.startActivity(intent);
			return true;
		} catch (Exception eee) {

			return false;
		}
	}

	final JSONObject buildRequest(String type) throws JSONException {

		JSONObject request = new JSONObject();
		request.put("pelleren_sdk", "1.0");
		request.put("request_type", type);
		request.put("date", System.currentTimeMillis());
		request.put("secret_key", this.secretKey);
		request.put("app_version", SdkUtils.getAppVersionName(this.context));
		request.put("app_version_code", SdkUtils.getVersionCode(this.context));
		// app_package is added only when a context exists; the other fields are always present.
		if (this.context != null)
			request.put("app_package", this.context.getPackageName());
		return request;
	}

	/**
	 * Generates and stores an id only when none is saved, so the same id is reused across
	 * launches; an empty generated id is not stored.
	 */
	final void ensureUuid() {

		String uuid = SdkUtils.getStringPreference(this.context, this.uuidKey);
		if (TextUtils.isEmpty(uuid)) {
			DeviceIdGenerator generator = new DeviceIdGenerator(this.context);
			if (generator != null) {
				uuid = generator.generateId();
				if (!TextUtils.isEmpty(uuid))
					SdkUtils.putStringPreference(this.context, this.uuidKey, uuid);
			}
		}
	}

	final void loadScreenMetrics() {

		// Measures the default display once and reuses the cached size afterwards; context must be
		// non-null.
		if (this.screenWidth == -1 || this.screenHeight == -1) {
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(metrics);

			this.screenWidth = metrics.widthPixels;
			this.screenHeight = metrics.heightPixels;

		}
	}

	/**
	 * Minimal envelope holding only the secret and SDK version, sent with offline crash traces.
	 */
	final JSONObject buildBaseRequest() throws JSONException {

		JSONObject base = new JSONObject();
		base.put("secret_key", secretKey);
		base.put("pelleren_sdk", "1.0");
		return base;
	}

	final JSONObject buildDeviceState() throws JSONException {

		JSONObject deviceState = new JSONObject();
		// Uses the cached screen size, which stays -1 by -1 if loadScreenMetrics has not run yet.
		deviceState.put("device_info",
				SdkUtils.getDeviceInfo(this.screenWidth, this.screenHeight));
		JSONObject networkInfo = SdkUtils.getConnectivityInfo(this.context);
		// network_state is left out when no connectivity info is available.
		if (networkInfo != null)
			deviceState.put("network_state", networkInfo);
		return deviceState;
	}

	final void startCrashReporting() {

		// Starts as true, and nothing in this class turns it off.
		if (this.crashReportingEnabled) {
			SdkUtils.logDebug("configuring crash reporting");
			crashReporter = CrashReporter.getInstance();
			crashReporter.register(this.context, listener);
		}
	}

	private synchronized void requestConfig() {
		if (null != context)
			new DataLoadTask(this).execute();
		else
			SdkUtils.logDebug("crashreport:Error occured, please check network connection");
	}

	/**
	 * Sends the stored trace as one text block with the base envelope. It always returns an empty
	 * string, and JSON or SDK errors are logged while the file is kept.
	 */
	protected String submitOfflineCrash() {
		try {
			String offlineCrash = readOfflineCrash(this.context);
			if (!TextUtils.isEmpty(offlineCrash)) {
				JSONObject baseRequest = buildBaseRequest();
				JSONObject o = PayloadCipher.submit(baseRequest.toString(),
						offlineCrash);
				deleteCrashTrace(o);
				SdkUtils.logDebug("crashreport:offline crash report submitted successfully");
			}
		} catch (JSONException e) {
			SdkUtils.logDebug("crashreport:JSONException");
		} catch (SdkException e) {
			SdkUtils.logDebug("crashreport:" + e.getMessage());
		}
		return "";
	}

	public void startUpdateCheck(Activity activity) {
		this.activity = activity;
		// secretKey is still empty when configuration never completed, so no check starts in that
		// case.
		if (this.activity == null || TextUtils.isEmpty(this.secretKey))
			return;
		if (updateTask != null
				&& updateTask.getStatus() != AsyncTask.Status.FINISHED) {
			updateTask.cancel(true);
			updateTask = null;
		}

		updateTask = new UpdateCheckTask(this, activity).execute();

	}

	/**
	 * Shows body.message from the update reply on screen and in the log; a missing body, a missing
	 * message or a JSON error shows nothing.
	 */
	protected void handleUpdateResponse(Activity activity, JSONObject result) {

		if (result != null && result.has("body")) {
			try {
				JSONObject body = result.getJSONObject("body");
				if (body != null && body.has("message")) {
					String message = body.getString("message");
					showMessage(activity, message);
					SdkUtils.logDebug(message);
				}
			} catch (JSONException e) {

			}
		}
	}

	public void setLayoutMode(CrashMode mode) {
		// A null mode keeps the current layoutMode.
		if (mode != null) {
			this.layoutMode = mode;
		}
	}

	/**
	 * Compares the new trace, ignoring case, with the whole stored text as readOfflineCrash
	 * returns it. If they are equal nothing is written; otherwise the new trace is appended after
	 * a line separator. Example: the file holds "X", which reads back as "X\n"; a new trace "X\n"
	 * is skipped, while "Y" rewrites the file as "X\n\nY".
	 */
	synchronized void saveCrashTrace(String crashTrace) {
		FileOutputStream crashReportFile;
		if (context == null || TextUtils.isEmpty(crashTrace)) {
			SdkUtils.logDebug("crashreport:failed to analyse new problem");
			return;
		}
		try {
			StringBuilder builder = new StringBuilder();

			String oldCrash = readOfflineCrash(context);
			SdkUtils.logDebug("crashreport:analysing new problem");
			if (TextUtils.isEmpty(oldCrash)
					|| !oldCrash.equalsIgnoreCase(crashTrace)) {
				if (!TextUtils.isEmpty(oldCrash)
						&& !oldCrash.equalsIgnoreCase(crashTrace)) {

					String newLine = System.getProperty("line.separator");
					builder.append(oldCrash + newLine + crashTrace);
					crashTrace = builder.toString();
					SdkUtils.logDebug("crashreport:analysed as new problem");
				}
				// MODE_PRIVATE replaces the old file, which is why the old text was merged into
				// crashTrace first.
				crashReportFile = this.context.openFileOutput("pelleren.trace",
						Context.MODE_PRIVATE);
				crashReportFile.write(crashTrace.getBytes());
				crashReportFile.close();

			} else {
				SdkUtils.logDebug("crashreport:analysed as old problem");
			}
		} catch (IOException e1) {
			SdkUtils.logDebug("crashreport:failed to save new problem");
		}
	}

	synchronized void handleCrash(
			Thread.UncaughtExceptionHandler defaultExcpetionHandler, Thread thread,
			Throwable error) {
		// The crash work runs in a task, which also gets the previous handler and the thread.
		new CrashReportTask(this, error, defaultExcpetionHandler, thread)
				.execute();

	}

	/**
	 * Dismisses the dialog, cancels an unfinished update check and drops the activity reference;
	 * it does nothing when secretKey is empty.
	 */
	public void unregisterUpdateReceiver() {
		if (TextUtils.isEmpty(this.secretKey))
			return;
		SdkUtils.logDebug("unregistred update receiver");
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

		if (updateTask != null
				&& updateTask.getStatus() != AsyncTask.Status.FINISHED) {
			updateTask.cancel(true);
			updateTask = null;
		}
		this.activity = null;
	}
}
