/*
 * Runnable that, when run, makes the main activity's sliding menu show its content.
 */
package com.fennevio.dvdprofiler;

class MainDelayedRunnable implements Runnable {
	final ActivityMain activity;
	
	MainDelayedRunnable(ActivityMain activity) {
		this.activity = activity;
	}
	
	public void run() {
		this.activity.getSlidingMenu().showContent();
	}
}
