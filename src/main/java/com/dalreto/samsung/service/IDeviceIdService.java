/*
 * Defines a one-method Binder contract for fetching a device ID string from another process, along
 * with the Stub and Proxy pair that carries the call. A client passes the service's IBinder to
 * asInterface. That returns the same-process implementation when queryLocalInterface finds one,
 * and otherwise wraps the binder in a Proxy. The Proxy writes the interface token, sends
 * transaction code 1, then reads an exception marker and the string. On the serving side,
 * onTransact checks the token, calls getDeviceId and writes the marker and string in that same
 * order, so both sides must agree on the code, the descriptor and the order.
 */
package com.dalreto.samsung.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDeviceIdService extends IInterface {

    abstract class Stub extends Binder implements IDeviceIdService {

        private static class Proxy implements IDeviceIdService {

            private IBinder binder;

            Proxy(IBinder remote) {
                this.binder = remote;
            }

            public IBinder asBinder() {
                return this.binder;
            }

            public String getDeviceId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService");
                    // Flags 0 makes this a synchronous call: transact blocks until the serving
                    // onTransact has filled reply.
                    binder.transact(1, data, reply, 0);
                    // Rethrows an exception the serving side wrote with writeException, before any
                    // attempt to read the string.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Both parcels came from the pool through obtain and are returned here, even
                    // when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            // Binding the descriptor to this object is what lets asInterface hand back this
            // instance, unwrapped, to callers in the same process.
            attachInterface(this, "com.samsung.android.deviceidservice.IDeviceIdService");
        }

        public static IDeviceIdService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.samsung.android.deviceidservice.IDeviceIdService");
            if (localInterface == null || !(localInterface instanceof IDeviceIdService)) {
                return new Proxy(binder);
            }
            return (IDeviceIdService) localInterface;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String deviceId;
            switch (code) {
                case 1:
                    data.enforceInterface("com.samsung.android.deviceidservice.IDeviceIdService");
                    deviceId = getDeviceId();
                    reply.writeNoException();
                    reply.writeString(deviceId);
                    return true;
                // INTERFACE_TRANSACTION is the platform's descriptor query, so callers can ask
                // which interface this binder serves.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.samsung.android.deviceidservice.IDeviceIdService");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    String getDeviceId() throws RemoteException;
}
