/*
 * Stand-in for the store's licensing service (ILicensingService), which on a device answers a
 * licence check with a reply signed by the store's private key. This stand-in holds no key and
 * no store records, so it can vouch for no application: it answers every request as the service
 * answers an application it does not manage (ERROR_NOT_MARKET_MANAGED, sent unsigned), which the
 * checker treats as a refusal. Like the real (oneway) service it answers later, not inside the
 * call. It is registered for the licensing intent by the start under Robolectric (tests and
 * launcher); nothing in the game registers it.
 */
package com.android.vending.licensing;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public final class LicensingServiceStandIn extends ILicensingService.Stub {

	/** Reply code for an application the store does not manage. */
	public static final int ERROR_NOT_MARKET_MANAGED = 3;

	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void checkLicense(long nonce, String packageName, final ILicenseResultListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					listener.verifyLicense(ERROR_NOT_MARKET_MANAGED, null, null);
				} catch (RemoteException e) {
					// the caller has gone; nothing to answer
				}
			}
		});
	}
}
