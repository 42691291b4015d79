/*
 * Runs the controller's chooseAndShowResponseDialog when posted or executed as a Runnable.
 */
package com.jalleria.android.deals.api;

final class ChooseResponseDialogRunnable implements Runnable {
	@Override
	public final void run() {
		JalleRiaDealsController.chooseAndShowResponseDialog();
	}
}
