/*
 * Walks DeviceInfo.getDeviceId down its chain of sources: an id stored in the device.xml
 * preferences, the IMEI, a stored advertising id, a UUID derived from ANDROID_ID, an id file on
 * external storage, and finally a newly generated UUID. It also checks that whatever id is found
 * is saved back. Each step disables the source before it and then clears the stored id, so the
 * next source in line has to answer. A second test covers the CPU architecture and whether the
 * advertising id provider package is installed.
 */
package com.velraria.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.drarotro.gamesdk.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.drarotro.gamesdk.SdkTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

@RunWith(SdkTestRunner.class)
public class DeviceInfoTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;

    @Before
    public void noIdsYet() {
        prefs = ctx.getSharedPreferences("device.xml", Context.MODE_PRIVATE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // getDeviceId passes over this ANDROID_ID value, as the later steps that fall through to
        // the file show; one step swaps in another value and then restores this one.
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    /** A new process asks again, with the stored preferences cleared as given. */
    private String idAfterClearing() {
        // Only the stored device_id is removed; advertising_id and the other keys stay.
        prefs.edit().remove("device_id").commit();
        return new DeviceInfo().getDeviceId(ctx);
    }

    @Test
    public void deviceIdTakesEachSourceInTurnAndKeepsWhatItFound() throws Exception {
        prefs.edit().putString("device_id", "stored-id").commit();
        // A stored id wins over every other source.
        assertEquals("stored-id", new DeviceInfo().getDeviceId(ctx));

        TelephonyManager phone = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // The IMEI is used and saved as device_id; it is then cleared so the next step falls
        // through to the next source.
        shadowOf(phone).setImei("861234567890123");
        assertEquals("861234567890123", idAfterClearing());
        assertEquals("861234567890123", prefs.getString("device_id", null));
        shadowOf(phone).setImei(null);

        // loadAdvertisingId stores the id asynchronously under advertising_id, and the expected
        // value is read from AdvertisingIdClient directly; storing 0 afterwards makes the
        // advertising id count as absent, as the next step shows.
        new DeviceInfo().loadAdvertisingId(ctx);
        StandIn.idleUntil(() -> prefs.getString("advertising_id", null) != null);
        String adId = prefs.getString("advertising_id", null);
        assertEquals(AdvertisingIdClient.getAdInfo(ctx).getId(), adId);
        assertEquals(adId, idAfterClearing());
        prefs.edit().putString("advertising_id", "0").commit();

        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // A usable ANDROID_ID is turned into a name-based UUID of its UTF-8 bytes.
        assertEquals(UUID.nameUUIDFromBytes("a1b2c3d4e5f60718".getBytes("utf8")).toString(), idAfterClearing());
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With storage mounted, an existing device_id.txt is read as the id.
        File file = new File(Environment.getExternalStorageDirectory(), "device_id.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("file-id".getBytes());
        }
        assertEquals("file-id", idAfterClearing());
        // With the file gone, a new UUID is returned and written to the file, which the successful
        // delete then shows.
        file.delete();
        String written = idAfterClearing();
        assertEquals(written, UUID.fromString(written).toString());
        assertTrue(file.delete());

        // A directory in the file's place means no file can be written there, yet a random UUID is
        // still returned and stored in the preferences.
        assertTrue(file.mkdirs());
        String random = idAfterClearing();
        assertEquals(random, UUID.fromString(random).toString());
        assertEquals(random, prefs.getString("device_id", null));
    }

    @Test
    public void archTypeAndAdvertisingProvider() {
        // A 64-bit ABI list gives the arch type 64.
        ShadowSystemProperties.override("ro.product.cpu.abilist64", "arm64-v8a");
        assertEquals("64", new DeviceInfo().getArchType(ctx));

        // checkAdvertisingId turns true once the com.google.android.gms package is installed.
        assertFalse(new DeviceInfo().checkAdvertisingId(ctx));
        PackageInfo services = new PackageInfo();
        services.packageName = "com.google.android.gms";
        shadowOf(ctx.getPackageManager()).installPackage(services);
        assertTrue(new DeviceInfo().checkAdvertisingId(ctx));
    }
}
