package com.pelleren.callback;

/**
 * Stand-in for the crash SDK's missing com.pelleren.callback.CrashCallback.
 * Receives the crashes that CrashReporter catches, together with the handler that was installed
 * before it, so the receiver can still hand the crash on.
 */
public interface CrashCallback {

	void handleUncaughtException(Thread.UncaughtExceptionHandler defaultHandler,
			Thread thread, Throwable ex);

}
