/*
 * Lets the controller's showCouponCodeCollectionDialog be posted or executed as a Runnable.
 */
package com.jalleria.android.deals.api;

final class ShowCouponCodeDialogRunnable implements Runnable {
	@Override
	public final void run() {
		JalleRiaDealsController.showCouponCodeCollectionDialog();
	}
}
