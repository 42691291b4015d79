/*
 * Lets the controller's executeAuthorization be posted or executed as a Runnable.
 */
package com.jalleria.android.deals.api;

final class ExecuteAuthorizationRunnable implements Runnable {

	@Override
	public final void run() {
		JalleRiaDealsController.executeAuthorization();
	}
	
}
