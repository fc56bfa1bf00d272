/*
 * Resolves a per-install device identifier and estimates whether the CPU is 32- or 64-bit.
 * getDeviceId tries these sources in order: the cached field, the id saved in the device.xml
 * preferences, the IMEI from TelephonyManager, an advertising id stored earlier by
 * loadAdvertisingId, a UUID derived from ANDROID_ID, and finally a UUID kept in a text file on
 * external storage or freshly generated. Each id found by the later steps is written back to
 * preferences, so later calls stop at the preferences step. getArchType checks a system property,
 * then /proc/cpuinfo, then the ELF class byte of libc.
 */
package com.velraria.identity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.UUID;

public class DeviceInfo {

    /**
     * Shared by all callers through the singleton; any value that isInvalidId rejects makes
     * getDeviceId run the whole lookup again.
     */
    protected volatile String deviceId; //imei、广告 id 或 androidid 生成的 uuid，或者自己生成随机数并存入本地文件


    /**
     * advertising_id is written by loadAdvertisingId and only read by getDeviceId, while device_id
     * caches the resolved id.
     */
    protected final String advertisingIdKey = "advertising_id";
    protected final String deviceIdKey = "device_id";
    /**
     * Both keys are kept in this one private preferences file.
     */
    protected final String prefsFileName = "device.xml";


    /**
     * Replaces the file content with a fresh random UUID, which getDeviceId then reads back with
     * readFileText.
     */
    private void writeRandomUuid(File f) throws IOException {
        FileOutputStream fop = new FileOutputStream(f);
        fop.write(UUID.randomUUID().toString().getBytes());
        fop.close();
    }

    /**
     * Reads only the first line of /proc/cpuinfo and reports 64-bit when it contains arch64 in any
     * letter case; for example, a first line naming AArch64 lowercases to aarch64 and gives true.
     * An empty file or any read error gives false.
     */
    private boolean isCpuInfo64() {
        File file = new File("/proc/cpuinfo");
        if ((file != null) && file.exists()) {
            FileInputStream fis = null;
            BufferedReader reader = null;
            try {
                fis = new FileInputStream(file);
                reader = new BufferedReader(new InputStreamReader(fis), 512);
                String line = reader.readLine();
                if ((line != null) && (line.length() > 0) && line.toLowerCase(Locale.US).contains("arch64")) {
                    // exist "arch64",it should be 64bit
                    logDebug("###############isCPUInfo64()/proc/cpuinfo contains is arch64");
                    return true;
                }
                logDebug("###############isCPUInfo64()/proc/cpuinfo is not arch64");
                return false;
            } catch (Throwable e) {
                logDebug("###############isCPUInfo64()read /proc/cpuinfo error = " + e.toString());
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return false;
        } else {
            return false;
        }
    }


    /**
     * Treats null, blank text, the literals unknown, null and 0, and a run of fifteen zeros as no
     * id; every candidate in getDeviceId is tested with this.
     */
    private boolean isInvalidId(String id) {
        return (id == null)
                || (id.trim().length() == 0)
                || id.equals("unknown")
                || id.equals("null")
                || id.equals("0")
                || id.equals("000000000000000");
    }

    ///system/lib/libc.so is 64bit,it should be 64bit
    private boolean isLibc64() {
        // check whether /system/lib/libc.so' elf is 64bit
        File file = new File("/system/lib/libc.so");
        // Byte 4 of e_ident is the ELF class, where 2 means 64-bit. The lib path is checked first,
        // then lib64, and either one being 64-bit is enough.
        if ((file != null) && file.exists()) {
            byte[] eIndentArray = readELFHeadrIndentArray(file);
            if ((eIndentArray != null) && (eIndentArray[4] == 2)) {
                // /system/lib/libc.so is 64bit,it should be 64bit
                logDebug("###############isLibc64()/system/lib/libc.so is 64bit");
                return true;
            }
        }

        //check whether /system/lib64/libc.so exist
        file = new File("/system/lib64/libc.so");
        if ((file != null) && file.exists()) {
            byte[] eIndentArray = readELFHeadrIndentArray(file);
            if ((eIndentArray != null) && (eIndentArray[4] == 2)) {
                //check whether /system/lib64/libc.so' elf is 64bit
                logDebug("###############isLibc64()/system/lib64/libc.so is 64bit");
                return true;
            }
        }
        return false;
    }


    /**
     * Returns the first 16 bytes, the e_ident array, or null when the file is missing, unreadable
     * or shorter than 16 bytes. A single read call is used, so a short read also gives null.
     */
    private byte[] readELFHeadrIndentArray(File elfFile) {
        FileInputStream elfFileIn = null;
        try {
            if ((elfFile != null) && elfFile.exists()) {
                elfFileIn = new FileInputStream(elfFile);
                if (elfFileIn != null) {
                    // get ElF Header's e_indent arrays, the arrays'length is 16
                    byte[] eIdentArray = new byte[16];
                    int len = elfFileIn.read(eIdentArray, 0, 16);
                    if (len != 16) {
                        logDebug("readELFHeadrIndentArray Error: e_indent lenght should be 16, but actual is " + len);
                        return null;
                    } else {
                        // Class value of the byte of 4
                        // 0x01 - 32 bits
                        // 0x02 - 64 bits
                        return eIdentArray;
                    }
                }
            }
        } catch (Throwable e) {
            logDebug("readELFHeadrIndentArray Error:" + e.toString());
        } finally {
            if (elfFileIn != null) {
                try {
                    elfFileIn.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


    /**
     * Double-checked lazy singleton; the volatile instance field is what makes the unsynchronized
     * first check valid under the Java memory model.
     */
    public static DeviceInfo getInstance() {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo();
                }
            }
        }
        return instance;
    }

    private static volatile DeviceInfo instance;


    /**
     * Sizes the buffer from the file length and decodes with the platform default charset, the
     * same one writeRandomUuid encodes with, so a stored UUID comes back as the same 36-character
     * string.
     */
    private String readFileText(File file) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        byte[] buffer = new byte[(int) raf.length()];
        raf.readFully(buffer);
        raf.close();
        return new String(buffer);
    }

    /**
     * Static and false, so logDebug prints nothing unless this is changed.
     */
    private static boolean debugLogEnabled = false;

    /**
     * Calls SystemProperties.get(key, def) by reflection with an empty default. defaultValue is
     * kept only when the reflective call throws; otherwise the call's own result is returned.
     */
    private String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // get is static, so the class object passed as the receiver is ignored by invoke.
            value = (String) (get.invoke(c, key, ""));
        } catch (Exception e) {
            logDebug("getSystemProperty key = " + key + ", error = " + e.getMessage());
        }
        logDebug("getSystemProperty " + key + " = " + value);
        return value;
    }

    /**
     * All debug output goes out at error level under the tag DeviceInfo.
     */
    private void logDebug(String msg) {
        if (debugLogEnabled) {
            Log.e("DeviceInfo", msg);
        }
    }


    /**
     * The result always passes isInvalidId: every return gives either a value already checked or,
     * at the last stage, a random UUID.
     */
    public String getDeviceId(Context ctx) {

        if (isInvalidId(deviceId)) {

            // Checking preferences first means the telephony and settings lookups run only until
            // an id has been stored once.
            SharedPreferences sharedPreferences = ctx.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
            String tempId = sharedPreferences.getString(deviceIdKey, null);
            if (!isInvalidId(tempId)) {
                deviceId = tempId;
                return deviceId;
            }

            try {
                TelephonyManager manager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

                if (manager != null) {
                    String imei = "";
                    // On API 26 and above, getImei is called by reflection; any failure leaves an
                    // empty string so the next attempt runs.
                    if (Build.VERSION.SDK_INT >= 26) {
                        try {
                            Method getImeiMethod = manager.getClass().getMethod("getImei");
                            getImeiMethod.setAccessible(true);
                            imei = (String) getImeiMethod.invoke(manager);
                        } catch (Exception e) {
                            imei = "";
                        }
                    }

                    if (isInvalidId(imei)) {
                        // Next comes slot 0 through getDeviceId(int) on API 23 and above, then the
                        // no-argument getDeviceId; exceptions from either are swallowed.
                        if (Build.VERSION.SDK_INT >= 23) {
                            try {
                                imei = manager.getDeviceId(0);
                            } catch (Exception e) {
                            }
                        }
                    }

                    if (isInvalidId(imei)) {
                        try {
                            imei = manager.getDeviceId();
                        } catch (Exception e) {
                        }
                    }
                    // Assigned even when invalid, because the later stages test deviceId rather
                    // than imei, and only a valid value is saved.
                    deviceId = imei;

                    if (!isInvalidId(deviceId)) {
                        sharedPreferences.edit().putString(deviceIdKey, deviceId).commit();
                    }

                    logDebug("getDeviceID  imei : " + deviceId);
                }
            } catch (Exception e) {
                logDebug("getDeviceID  imei : " + e.getMessage());
            }

            // Nothing is fetched here; only an advertising id already stored by loadAdvertisingId
            // is used. The 0 that loadAdvertisingId stores on failure is rejected by isInvalidId.
            String advertisingID = sharedPreferences.getString(advertisingIdKey, null);
            if (isInvalidId(deviceId) && !isInvalidId(advertisingID)) {
                deviceId = advertisingID;
                sharedPreferences.edit().putString(deviceIdKey, deviceId).commit();
                logDebug("getDeviceID  advertising_id : " + deviceId);
                return deviceId;
            }

            if (isInvalidId(deviceId)) {
                try {
                    String android_id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

                    logDebug("getDeviceID  android_id : " + android_id);

                    // One fixed ANDROID_ID value is excluded along with invalid ones. A valid
                    // ANDROID_ID becomes a name-based version 3 UUID of its UTF-8 bytes, so the
                    // same ANDROID_ID always maps to the same id.
                    if (!isInvalidId(android_id) && !"9774d56d682e549c".equals(android_id)) {
                        UUID uuid = UUID.nameUUIDFromBytes(android_id.getBytes("utf8"));
                        deviceId = uuid.toString();
                        if (!isInvalidId(deviceId)) {
                            sharedPreferences.edit().putString(deviceIdKey, deviceId).commit();
                        }
                    }
                    logDebug("getDeviceID  uuid : " + deviceId);
                } catch (Exception e) {
                    logDebug("getDeviceID  fail : " + e.getMessage());
                }
            }

            if (isInvalidId(deviceId)) {
                try {
                    // If device_id.txt at the external storage root is absent, it is created
                    // holding a random UUID; its text, whatever it holds, then becomes the id.
                    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                        File root = Environment.getExternalStorageDirectory();
                        File file = new File(root, "/device_id.txt");
                        if (!file.exists()) {
                            writeRandomUuid(file);
                        }
                        deviceId = readFileText(file);
                    }
                } catch (Exception e) {
                    // Any storage or I/O error gives a random UUID that is saved only to
                    // preferences, not to the file.
                    UUID uuid = UUID.randomUUID();
                    deviceId = uuid.toString();
                }
                // Unmounted storage, or an empty file, also ends in a random UUID.
                if (isInvalidId(deviceId)) {
                    deviceId = UUID.randomUUID().toString();
                }

                logDebug("getDeviceID  uuid : " + deviceId);
                // Saved unconditionally because deviceId is valid by this point.
                sharedPreferences.edit().putString(deviceIdKey, deviceId).commit();
            }
        }
        return deviceId;
    }

    /**
     * Returns the string 32 or 64. A non-empty ro.product.cpu.abilist64 decides 64 at once;
     * otherwise cpuinfo and then libc are checked, with 32 as the default.
     */
    public String getArchType(Context ctx) {
        String flag = "32";
        String cpuAbi64 = getSystemProperty("ro.product.cpu.abilist64", "");
        if (cpuAbi64.length() > 0) {
            // ro.product.cpu.abilist64 than exist property, it should be 64bit
            flag = "64";
            logDebug("getSystemProperty CPU arch is 64bit");
        } else {
            if (isCpuInfo64()) {
                flag = "64";
            } else if (isLibc64()) {
                flag = "64";
            } else {
                logDebug("getArchType return cpu DEFAULT 32bit!");
                flag = "32";
            }
        }


        return flag;
    }


    public boolean checkAdvertisingId(Context ctx) {
        // The listener sends the provider's messages through logDebug, so they follow the same
        // debug switch.
        return AdIdProvider.getInstance().check(ctx, new LogListener() {
            @Override
            public void onLog(String log) {
                logDebug(log);
            }
        });
    }

    /**
     * Runs on a new thread and returns before anything is stored, so a getDeviceId call made right
     * afterwards may not see the advertising id yet.
     */
    public void loadAdvertisingId(final Context ctx) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdInfo(ctx);
                    SharedPreferences pref = ctx.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = pref.edit();
                    try {
                        edit.putString(advertisingIdKey, adInfo.getId());
                        edit.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If reading or saving the id throws, 0 is stored instead, which
                        // isInvalidId treats as no id.
                        edit.putString(advertisingIdKey, "0");
                        edit.commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }


}
