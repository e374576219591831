/*
 * Reports an uncaught exception on a background thread, then ends the crash. It takes the location
 * of the top stack frame and the full printed trace. If the SDK has no secret key yet, or sending
 * fails with an SdkException or JSONException, the trace is saved through saveCrashTrace instead
 * of being sent. On every path, the crash mode then decides whether the default handler runs or
 * the process is killed.
 */
package com.pelleren;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelleren.util.PayloadCipher;
import com.pelleren.util.SdkException;
import com.pelleren.util.SdkUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("rawtypes")
class CrashReportTask extends AsyncTask {
	private final Thread.UncaughtExceptionHandler defaultHandler;
	private final Thread thread;
	private final Throwable throwable;

	final PellerenSdk sdk;

	CrashReportTask(PellerenSdk asyncSdk,
			final Throwable ex, final Thread.UncaughtExceptionHandler handler,
			final Thread thd) {
		super();
		throwable = ex;

		sdk = asyncSdk;
		defaultHandler = handler;
		thread = thd;
	}

	protected Boolean submitCrashReport(final Void... params) {
		// These defaults stay in place when the throwable is null or its stack trace is empty or
		// has a null top element.
		String fileName = "unknown", methodName = "unknown", className = "unknown";
		int lineNumber = 0;

		if (throwable != null) {
			final StackTraceElement[] elements = throwable.getStackTrace();
			if (elements != null && elements.length > 0) {
				final StackTraceElement element = elements[0];
				if (element != null) {
					className = element.getClassName();
					fileName = element.getFileName();
					lineNumber = element.getLineNumber();
					methodName = element.getMethodName();
				}
			}
		}

		final Writer writer = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(writer);
		throwable.printStackTrace(printWriter);
		final String rawTrace = writer.toString();
		// rawTrace keeps the plain trace for the log below, while stacktrace may be replaced by
		// the built report before sending.
		String stacktrace = rawTrace;
		printWriter.close();

		try {

			SdkUtils.logDebug("crashreport:found new problem");
			if (TextUtils.isEmpty(sdk.secretKey)) {
				// Not initialized yet
				sdk.saveCrashTrace(stacktrace);
			} else {
				final JSONObject mainPayload = sdk.buildBaseRequest();
				stacktrace = sdk.buildCrashReport(stacktrace, fileName, className,
						methodName, lineNumber);
				final JSONObject resp = PayloadCipher.sendCrashReport(
						mainPayload.toString(), stacktrace);
				sdk.handleUpdateResponse(null, resp);
				SdkUtils.logDebug("crashreport:crash report submitted successfully");
			}
		} catch (final SdkException e) {
			// The saved value is the built report if buildCrashReport had already run, and
			// otherwise the raw trace.
			sdk.saveCrashTrace(stacktrace);
			SdkUtils.logDebug("crashreport:" + e.getMessage());
		} catch (final JSONException e) {
			sdk.saveCrashTrace(stacktrace);
			SdkUtils.logDebug("crashreport:" + e.getMessage());
		}

		// This runs only after the report was sent or saved, so the crash is never passed on or
		// the process killed before that attempt finishes.
		if (sdk.layoutMode == CrashMode.DEFAULT) {
			defaultHandler.uncaughtException(thread, throwable);
		} else {
			SdkUtils.logDebug("Error occured : " + rawTrace);
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}

		return true;
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		return submitCrashReport();
	}
}
