/*
 * Bridges the crash callback to the SDK by passing the default handler, the crashing thread and
 * the throwable unchanged to handleCrash.
 */
package com.pelleren;

import com.pelleren.callback.CrashCallback;

class CrashHandlerAdapter implements CrashCallback {

	final PellerenSdk sdk;

	CrashHandlerAdapter(PellerenSdk pellerenSdk) {
		sdk = pellerenSdk;
	}

	@Override
	public void handleUncaughtException(final Thread.UncaughtExceptionHandler defaultHandler,
			final Thread thread, final Throwable ex) {
		sdk.handleCrash(defaultHandler, thread, ex);
	}

}
