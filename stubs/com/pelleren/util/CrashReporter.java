package com.pelleren.util;

import android.content.Context;

import com.pelleren.callback.CrashCallback;

/**
 * Stand-in for the crash SDK's missing com.pelleren.util.CrashReporter.
 * The process-wide uncaught-exception handler. register() installs it in front of the handler
 * that was there before and keeps that one, so every crash reaches the callback together with
 * the previous handler.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {

	private static CrashReporter instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private CrashCallback callback;

	private CrashReporter() {
	}

	public static synchronized CrashReporter getInstance() {
		if (instance == null) {
			instance = new CrashReporter();
		}
		return instance;
	}

	public synchronized void register(Context context, CrashCallback crashCallback) {
		if (context == null || crashCallback == null) {
			SdkUtils.logDebug("crashreport:invalid parameters, crash handler not installed");
			return;
		}
		callback = crashCallback;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Registering twice must not make the reporter its own previous handler.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (callback != null) {
			callback.handleUncaughtException(defaultHandler, thread, ex);
		} else if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

}
