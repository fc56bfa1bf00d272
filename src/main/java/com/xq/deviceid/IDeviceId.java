/*
 * Binder interface for asking a remote service three questions: two string identifiers and whether
 * the service supports them. Stub is the service side: onTransact checks the interface token,
 * calls the local method, then writes a no-exception header before the result. Proxy mirrors this
 * on the client side. asInterface chooses between them.
 */
package com.xq.deviceid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDeviceId extends IInterface {

	public String getOaid() throws RemoteException;

	public String getVaid() throws RemoteException;

	public boolean isSupported() throws RemoteException;

	public static abstract class Stub extends Binder implements IDeviceId {

		private static class Proxy implements IDeviceId {

			private IBinder remote;

			Proxy(IBinder binder) {
				remote = binder;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public String getOaid() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				String oaid;

				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The literal codes 1, 2 and 3 equal FIRST_CALL_TRANSACTION plus 0, 1 and 2,
					// which are the codes Stub dispatches on.
					remote.transact(1, data, reply, 0);
					// readException rethrows any exception the service reported, so a failed call
					// never reads a result.
					reply.readException();
					oaid = reply.readString();

				} finally {
					// Recycling in finally returns both parcels to the pool even when the
					// transaction throws.
					reply.recycle();
					data.recycle();
				}

				return oaid;
			}

			@Override
			public String getVaid() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				String vaid;

				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(2, data, reply, 0);
					reply.readException();
					vaid = reply.readString();

				} finally {
					reply.recycle();
					data.recycle();
				}

				return vaid;
			}

			@Override
			public boolean isSupported() throws RemoteException {
				boolean support = false;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(3, data, reply, 0);
					reply.readException();
					// The boolean travels as an int, and any nonzero value means true, which
					// matches the 1 or 0 that Stub writes.
					support = reply.readInt() != 0;

				} finally {
					reply.recycle();
					data.recycle();
				}

				return support;
			}
		}

		/**
		 * Both sides must use this exact token, because enforceInterface rejects a call whose
		 * token differs.
		 */
		private final static String DESCRIPTOR = "com.zui.deviceidservice.IDeviceidInterface";

		static final int TRANSACTION_getOaid = (IBinder.FIRST_CALL_TRANSACTION + 0);

		static final int TRANSACTION_getVaid = (IBinder.FIRST_CALL_TRANSACTION + 1);

		static final int TRANSACTION_isSupported = (IBinder.FIRST_CALL_TRANSACTION + 2);

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IDeviceId asInterface(IBinder binder) {

			if (binder == null) {
				return null;
			}

			IInterface iin = binder.queryLocalInterface(DESCRIPTOR);

			// A local hit means the service object lives in this process, so calls skip parceling;
			// otherwise a Proxy wraps the remote binder.
			if (iin != null && iin instanceof IDeviceId) {
				return (IDeviceId) iin;
			}

			return new IDeviceId.Stub.Proxy(binder);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flag) throws RemoteException {
			String oaid;
			String vaid;
			switch (code) {
				case TRANSACTION_getOaid: {
					data.enforceInterface(DESCRIPTOR);
					oaid = getOaid();
					reply.writeNoException();
					reply.writeString(oaid);

					return true;
				}

				case TRANSACTION_getVaid: {
					data.enforceInterface(DESCRIPTOR);
					vaid = getVaid();
					reply.writeNoException();
					reply.writeString(vaid);

					return true;
				}

				case TRANSACTION_isSupported: {
					data.enforceInterface(DESCRIPTOR);
					boolean support = isSupported();
					reply.writeNoException();
					reply.writeInt(support ? 1 : 0);

					return true;
				}

				// Answers the framework's descriptor query without an interface token check.
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);

					return true;
				}
			}

			// Codes outside these cases fall back to Binder's default handling.
			return super.onTransact(code, data, reply, flag);
		}
	}

}
