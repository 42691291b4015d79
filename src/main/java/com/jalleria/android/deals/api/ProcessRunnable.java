package com.jalleria.android.deals.api;

/**
 * Wraps JalleRiaDealsController.process() so it can be posted as a Runnable.
 */
final class ProcessRunnable implements Runnable {
	
	@Override
	public final void run() {
		JalleRiaDealsController.process();
	}	
	
}
