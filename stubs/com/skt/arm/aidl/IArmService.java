/*
 * Stand-in for the carrier store's DRM service interface (ARM), which the carrier's store app
 * serves on its devices: int executeArm(String aid), where 1 means the app may run. Written in
 * the form the aidl tool gives, with only the call ArmServiceConnection makes.
 */
package com.skt.arm.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IArmService extends IInterface {

	int executeArm(String aid) throws RemoteException;

	abstract class Stub extends Binder implements IArmService {
		private static final String DESCRIPTOR = "com.skt.arm.aidl.IArmService";
		static final int TRANSACTION_executeArm = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IArmService asInterface(IBinder obj) {
			if (obj == null)
				return null;
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IArmService)
				return (IArmService) local;
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == TRANSACTION_executeArm) {
				data.enforceInterface(DESCRIPTOR);
				int result = executeArm(data.readString());
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static final class Proxy implements IArmService {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public int executeArm(String aid) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(aid);
					remote.transact(TRANSACTION_executeArm, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
