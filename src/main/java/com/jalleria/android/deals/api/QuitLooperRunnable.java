/*
 * Ends the controller thread's message loop by quitting the Looper it reports.
 */
package com.jalleria.android.deals.api;

final class QuitLooperRunnable implements Runnable {
	
	@Override
	public final void run() {
		JalleRiaDealsController.sControllerThread.getLooper().quit();
	}
}
