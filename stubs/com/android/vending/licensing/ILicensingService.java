/*
 * Stand-in for the licensing service's binder interface, which the store app on a device serves
 * (interface com.android.vending.licensing.ILicensingService:
 * oneway void checkLicense(long nonce, String packageName, ILicenseResultListener listener)).
 * Written in the form the aidl tool gives, with only the call LicenseChecker makes.
 */
package com.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILicensingService extends IInterface {

	void checkLicense(long nonce, String packageName, ILicenseResultListener listener) throws RemoteException;

	abstract class Stub extends Binder implements ILicensingService {
		private static final String DESCRIPTOR = "com.android.vending.licensing.ILicensingService";
		static final int TRANSACTION_checkLicense = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static ILicensingService asInterface(IBinder obj) {
			if (obj == null)
				return null;
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof ILicensingService)
				return (ILicensingService) local;
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == TRANSACTION_checkLicense) {
				data.enforceInterface(DESCRIPTOR);
				checkLicense(data.readLong(), data.readString(),
						ILicenseResultListener.Stub.asInterface(data.readStrongBinder()));
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static final class Proxy implements ILicensingService {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void checkLicense(long nonce, String packageName, ILicenseResultListener listener) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeLong(nonce);
					data.writeString(packageName);
					data.writeStrongBinder(listener != null ? listener.asBinder() : null);
					remote.transact(TRANSACTION_checkLicense, data, null, IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}
		}
	}
}
