/*
 * Stand-in for the licensing service's reply interface (interface
 * com.android.vending.licensing.ILicenseResultListener:
 * oneway void verifyLicense(int responseCode, String signedData, String signature)).
 * Written in the form the aidl tool gives; LicenseResponseHandler2 extends its Stub.
 */
package com.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILicenseResultListener extends IInterface {

	void verifyLicense(int responseCode, String signedData, String signature) throws RemoteException;

	abstract class Stub extends Binder implements ILicenseResultListener {
		private static final String DESCRIPTOR = "com.android.vending.licensing.ILicenseResultListener";
		static final int TRANSACTION_verifyLicense = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static ILicenseResultListener asInterface(IBinder obj) {
			if (obj == null)
				return null;
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof ILicenseResultListener)
				return (ILicenseResultListener) local;
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == TRANSACTION_verifyLicense) {
				data.enforceInterface(DESCRIPTOR);
				verifyLicense(data.readInt(), data.readString(), data.readString());
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static final class Proxy implements ILicenseResultListener {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void verifyLicense(int responseCode, String signedData, String signature) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(responseCode);
					data.writeString(signedData);
					data.writeString(signature);
					remote.transact(TRANSACTION_verifyLicense, data, null, IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}
		}
	}
}
