/*
 * Checks the binder interfaces of two device id services in both modes. Called on the stub itself,
 * asInterface returns that same object; called on a foreign binder, it returns a proxy whose calls
 * are marshalled through transact into the stub's onTransact. The remote helper hides the stub
 * behind a plain Binder so that asInterface cannot find a local interface.
 */
package com.xq.deviceid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.dalreto.samsung.service.IDeviceIdService;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.drarotro.gamesdk.SdkTestRunner;

/** Device id services answered in the same process and, through a binder that is not local, by proxy. */
@RunWith(SdkTestRunner.class)
public class DeviceIdBinderTest {

    /** Another process's end of the binder: it only carries parcels to the service. */
    private static IBinder remote(Binder service) {
        // A new Binder with no attached interface leads asInterface to build a proxy, and
        // forwarding transact with the same code, data and reply keeps the parcel path unchanged.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void oaidServiceAnswersLocallyAndByProxy() throws Exception {
        IDeviceId.Stub service = new IDeviceId.Stub() {
            @Override public String getOaid() { return "oaid-1"; }
            @Override public String getVaid() { return "vaid-1"; }
            @Override public boolean isSupported() { return true; }
            @Override public IBinder asBinder() { return this; }
        };
        // In the same process no proxy is built; the stub itself comes back.
        assertSame(service, IDeviceId.Stub.asInterface(service));

        IBinder binder = remote(service);
        IDeviceId proxy = IDeviceId.Stub.asInterface(binder);
        assertEquals("oaid-1", proxy.getOaid());
        assertEquals("vaid-1", proxy.getVaid());
        assertTrue(proxy.isSupported());
        // The proxy's asBinder returns the binder it wraps, not the service.
        assertSame(binder, proxy.asBinder());
    }

    @Test
    public void samsungServiceAnswersLocallyAndByProxy() throws Exception {
        IDeviceIdService.Stub service = new IDeviceIdService.Stub() {
            @Override public String getDeviceId() { return "samsung-1"; }
            @Override public IBinder asBinder() { return this; }
        };
        assertSame(service, IDeviceIdService.Stub.asInterface(service));
        // The one-method service goes through the same forwarding binder.
        assertEquals("samsung-1", IDeviceIdService.Stub.asInterface(remote(service)).getDeviceId());
    }
}
