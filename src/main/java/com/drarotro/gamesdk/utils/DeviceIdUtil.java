/*
 * Returns a device id that is built once and then read back from shared preferences under
 * AppInfoUtil.uuidKey. On the first call it joins the Android ID, Build.SERIAL and a fallback id,
 * separated by "|", appends a random string, and turns hashes of the result into a UUID. The
 * random part means the id cannot be rebuilt from hardware alone, so it stays the same only while
 * the stored value survives.
 */
package com.drarotro.gamesdk.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.drarotro.gamesdk.AppInfoUtil;

import java.util.UUID;

/**
 * 设备id生成工具
 */

public class DeviceIdUtil {
    /**
     * 用来获取硬件的序列号
     * @return
     */
    private static String getSerialNumber() {
        String serialNumber = "";
        try {
            // If reading the field throws, the literal "serial" is returned instead.
            serialNumber = Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
            serialNumber = "serial";
        }
        return serialNumber;
    }

    /**
     * 获取androidId
     * @param context
     * @return
     */
    private static String getAndroidId(Context context) {
        String androidId = "";
        try {
            // Stays empty if the lookup throws.
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    /**
     * 根据设备硬件信息生成的伪设备id
     * @return 伪设备id
     */
    private static String buildFallbackId(Context context) {
        // The app key is followed by 13 digits, each one a Build field length mod 10. For example,
        // a 7-character BRAND adds "7" and a 12-character BRAND adds "2".
        StringBuilder id = new StringBuilder();
        id.append(AppInfoUtil.getAppKey(context));
        id.append(Build.BOARD.length() % 10);
        id.append(Build.BRAND.length() % 10);
        id.append(Build.CPU_ABI.length() % 10);
        id.append(Build.DEVICE.length() % 10);
        id.append(Build.DISPLAY.length() % 10);
        id.append(Build.HOST.length() % 10);
        id.append(Build.ID.length() % 10);
        id.append(Build.MANUFACTURER.length() % 10);
        id.append(Build.MODEL.length() % 10);
        id.append(Build.PRODUCT.length() % 10);
        id.append(Build.TAGS.length() % 10);
        id.append(Build.TYPE.length() % 10);
        id.append(Build.USER.length() % 10);

        try {
            // SERIAL is read through reflection. The two 32-bit string hashes are sign-extended
            // into the UUID's high and low 64-bit halves.
            String serial = Build.class.getField("SERIAL").get(null).toString();
            return new UUID(id.toString().hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            // 读取不到序列号时使用固定值
            return new UUID(id.toString().hashCode(), -905839116).toString();
        }
    }


    /**
     * 生成设备的唯一id，并永久保存，如果本地已经存在已生成的就直接读取存储的
     * @param context 上下文
     * @return 设备id
     */
    public static String getDeviceUUId(Context context) {


        String storedDeviceId = SharedPreferencesUtils.getString(context, AppInfoUtil.uuidKey);

        // Any non-empty stored id is returned as is, so the steps below run only when nothing is
        // stored yet.
        if (!TextUtils.isEmpty(storedDeviceId)) {

            return storedDeviceId;

        } else {
            String androidId = getAndroidId(context);
            String serialId = getSerialNumber();
            String fallbackId = buildFallbackId(context);
            StringBuilder sbSecId = new StringBuilder();

            // Each non-empty hardware part is followed by "|". The fallback id comes last, then
            // the random string.
            if (null != androidId && androidId.length() > 0) {
                sbSecId.append(androidId).append("|");
            }

            if (null != serialId && serialId.length() > 0) {
                sbSecId.append(serialId).append("|");
            }

            if (null != fallbackId && fallbackId.length() > 0) {
                sbSecId.append(fallbackId);
            }

            //添加随机字符串到设备硬件id
            String randomStr = Utils.getStringRandom();
            LogUtils.d("random key str : "+randomStr);
            sbSecId.append(randomStr);
            LogUtils.d("sec str:" + sbSecId.toString());

            // The hash of the joined string fills the high half and the serial's hash fills the
            // low half. A random UUID is used only when the joined string is empty.
            String uuid = sbSecId.length() > 0 ? new UUID(sbSecId.toString().hashCode(), serialId.hashCode()).toString() : UUID.randomUUID().toString();
            // Saved under uuidKey, so later calls return this value until the preferences are
            // cleared.
            SharedPreferencesUtils.setString(context, AppInfoUtil.uuidKey, uuid);
            return uuid;
        }
    }

}
