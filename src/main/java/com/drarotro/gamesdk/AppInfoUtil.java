/*
 * Gathers app and device details for the SDK's server requests and log lines. It reads app
 * identity from manifest meta-data and device identity from telephony, ANDROID_ID or a persisted
 * UUID. It derives a uid/suid pair by splitting the SDK channel string at '#'. Results are cached
 * in static fields that outlive individual calls: appId, appKey, appName, channelCache, deviceId
 * and requestTime. putCommonParams and buildLogInfo put these values together in a fixed order and
 * substitute "/" for any empty token or code.
 */
package com.drarotro.gamesdk;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.drarotro.gamesdk.open.UGameOrientation;
import com.drarotro.gamesdk.utils.DeviceIdUtil;
import com.drarotro.gamesdk.utils.GameMD5Tool;
import com.drarotro.gamesdk.utils.LogUtils;
import com.drarotro.gamesdk.utils.SharedPreferencesUtils;
import com.drarotro.gamesdk.utils.ShowMessageUtils;
import com.drarotro.gamesdk.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AppInfoUtil {
    /**
     * Overwritten on every getDeviceUniqueId call, so it holds whichever identity source answered
     * last.
     */
    private static String deviceId = "";
    private static String appId = "";
    private static String appName = "";
    private static String appKey = "";

    /**
     * Concatenated directly in initDirs, so it must end with a path separator.
     */
    public static String rootDir;           // 根目录
    public static String cacheDir;          // cache 目录
    public static String screenshotDir;

    public static String orientationKey = "orientation_string"; // 默认方向缓存key
    public static String channelKey = "install_channel";        // 渠道号缓存key
    public static String uuidKey = "uuid_num";  // UUID 缓存 key

    /**
     * First-level cache for getChannelFromApk. A non-empty value here skips both the
     * SharedPreferences read and the APK scan.
     */
    private static String channelCache = "";// 缓存已获取的渠道号

    /**
     * Looks up a resource by name and type in this app's own package. Resources.getIdentifier
     * returns 0 when no such resource exists.
     */
    public static int getResId(Context ctx, String type, String name) {
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    /**
     * Lazily loaded from manifest meta-data. An empty result is not cached, so a missing key is
     * looked up again on every call. getAppKey and getAppName follow the same pattern.
     */
    public static String getAppId(Context context) {
        if (TextUtils.isEmpty(appId))
            appId = getMetaData(context, "UGAME_APP_ID");
        return appId;
    }

    public static String getAppKey(Context context) {
        if (TextUtils.isEmpty(appKey))
            appKey = getMetaData(context, "UGAME_APP_KEY");
        return appKey;
    }
    public static String getAppName(Context context) {
        if (TextUtils.isEmpty(appName))
            appName = getMetaData(context, "UGAME_APP_NAME");
        return appName;
    }

    /**
     * rootDir must be set first, e.g. "/data/x/" gives "/data/x/cache". screenshotDir is not
     * assigned here.
     */
    public static void initDirs(){
        cacheDir = rootDir+"cache";

    }
    /**
     * Returns the part of the SDK channel before '#': "abc#123" gives "abc", and "abc" stays
     * "abc". When the channel is null or empty, the app key is used instead. This matches the uid
     * that putUidParams writes.
     */
    public static String getChannelName(Context context){
        String channelName = UuuoSDK.getInstance().getChannel();
        String appKey = getAppKey(context);
        if(!TextUtils.isEmpty(channelName)){
            if(channelName.contains("#")){
                String[] channelNames = channelName.split("#");
                channelName = channelNames[0];
            }
        }else{
            channelName = appKey;
        }

        return channelName;
    }

    /**
     * Returns the part after '#', or "/" if there is none: "abc#123" gives "123". "abc#" also
     * gives "/", because split drops trailing empty strings and leaves only one element.
     */
    public static String getChannelSuffix(){
        String channelName = UuuoSDK.getInstance().getChannel();
        if(!TextUtils.isEmpty(channelName)){
            if(channelName.contains("#")){
                String[] channelNames = channelName.split("#");

                if(channelNames.length >1){
                    channelName = channelNames[1];
                }else{
                    channelName = "/";
                }
            }else{
                channelName = "/";
            }
        }else{
            channelName = "/";
        }

        return channelName;
    }

    /**
     * Uses the application context's default display. The point stays (0,0) when the context,
     * WindowManager or Display is missing, or when the width times height is not positive.
     */
    public static Point getScreenSize(Context context) {
        if (context == null) {
            return new Point();
        }
        Point point = new Point();
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            DisplayMetrics dm = new DisplayMetrics();
            Display display = wm.getDefaultDisplay();
            if (display != null) {
                display.getMetrics(dm);
                int w = dm.widthPixels;
                int h = dm.heightPixels;
                if (w * h > 0 && (w > point.x || h > point.y)) {
                    point.set(w, h);
                }
            }
        }
        return point;
    }
    /**
     * On API 17 and later, getRealMetrics reports the full physical display size including system
     * bars. Older devices fall back to getMetrics, so there the result matches getScreenSize.
     */
    public static Point getRealScreenSize(Context context) {
        if (context == null) {
            return new Point();
        }
        Point point = new Point();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            DisplayMetrics dm = new DisplayMetrics();
            Display display = wm.getDefaultDisplay();
            if (display != null) {
                if (android.os.Build.VERSION.SDK_INT >= 17) {
                    display.getRealMetrics(dm);
                } else {
                    display.getMetrics(dm);
                }
                int w = dm.widthPixels;
                int h = dm.heightPixels;
                if (w * h > 0 && (w > point.x || h > point.y)) {
                    point.set(w, h);
                }
            }
        }
        return point;
    }
    /**
     * Calling this may have side effects: getDeviceUniqueId can overwrite the static deviceId and
     * write the identity file. Values can be empty strings when the permission or OS version
     * blocks the IMEI.
     */
    public static HashMap<String, String> getDeviceInfo(Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("imei", getImei(context.getApplicationContext()));
        map.put("uuid", DeviceIdUtil.getDeviceUUId(context));
        map.put("os", "android");
        map.put("os_version", android.os.Build.VERSION.RELEASE);
        map.put("device_id", getDeviceUniqueId(context));
        map.put("device_type", android.os.Build.MANUFACTURER);
        map.put("device_version", android.os.Build.MODEL);
        map.put("package_name", getPackageName(context));

        return map;
    }


    /**
     * 获取IMEI
     * @param context
     * @return
     */
    public static String getImei(Context context) {
        // Stays "" when READ_PHONE_STATE is not granted, on API 29 and later (where the IMEI is
        // not read), or when any exception is thrown.
        String imei = "";
        try {
            TelephonyManager telMgr = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ShowMessageUtils.showInLogCat("用户未给予获取imei的权限");
            } else {
                if (android.os.Build.VERSION.SDK_INT < 29) {
                    imei = telMgr.getDeviceId();
                    if (TextUtils.isEmpty(imei))
                        return "";
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }
    /**
     * 获取 Mac 地址
     * @param context
     * @return
     */
    public static String getMacAddress(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = null;
            if (wifiManager != null) {
                info = wifiManager.getConnectionInfo();
            }
            if (info == null)
                return "";

            // Only reached when a WifiInfo was obtained. Any exception along the way results in
            // "".
            return info.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getPackageName(Context context) {
        String packageName = "";
        try {
            String currentApkName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            // Looks up the app's own PackageInfo, so the result normally equals
            // context.getPackageName(). It is "" only when NameNotFoundException is caught.
            PackageInfo packageInfo = pm.getPackageInfo(currentApkName, 0);
            packageName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageName;
    }

    /**
     * 获取唯一标识
     * @param context
     * @return
     */
    public static String getDeviceUniqueId(Context context) {
        // 获取IMEI  android 10.0 之前的版本可以/Android 10.0 以上的无法获取IMEI
        deviceId = getDeviceIdOrAndroidId(context);
        // A telephony ID or ANDROID_ID is returned immediately and is not written to the identity
        // file.
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        // 尝试读取本地存储的uuid
        deviceId = StringUtils.readTextFile(SdkConfig.deviceIdDir, SdkConfig.deviceIdFile);

        // 本地不存在，重新生成uuid
        if (TextUtils.isEmpty(deviceId)) {
            // Runs only when there is no telephony ID and no stored file. The value is saved, so
            // later calls in the same situation read the same ID back from the file instead of
            // generating a new one.
            deviceId = DeviceIdUtil.getDeviceUUId(context);
            // 如果仍然为空,则随机生成
            if (TextUtils.isEmpty(deviceId))
                deviceId = GameMD5Tool.MD5("" + System.currentTimeMillis());

            // 保存uuid到本地
            StringUtils.saveTextFile(SdkConfig.deviceIdDir, SdkConfig.deviceIdFile, deviceId);


        }

        return deviceId;
    }




    /**
     * Reads ANDROID_ID only when READ_PHONE_STATE is granted, the API level is below 29, and
     * getDeviceId is empty. In every other case the result is "". A null from either source is
     * normalised to "".
     */
    public static String getDeviceIdOrAndroidId(Context context) {
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                LogUtils.e("GET IMEI -- 获取IMEI的权限未取得授权");
            } else {
                if(android.os.Build.VERSION.SDK_INT < 29){
                    if(TextUtils.isEmpty(tm.getDeviceId())){
                        deviceId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                    }else{
                        deviceId = tm.getDeviceId();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (deviceId == null)
            deviceId = "";
        return deviceId;
    }


    public static void openUrlInBrowser(Context context, String url) {
        // An empty URL is only logged and execution continues. Any failure from Uri.parse or
        // startActivity, such as no app able to handle the intent, is caught and printed.
        if (TextUtils.isEmpty(url)) {
            ShowMessageUtils.showInLogCat("openSystemWeb===>url 为空");
        }
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            // Installed means getPackageInfo succeeded. NameNotFoundException leaves packageInfo
            // null, which gives false.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }
    /**
     * 复制文本到剪切板
     */
    public static boolean copyToClipboard(Context activity, final String text) {

        ClipboardManager mClipBoard = (ClipboardManager) activity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("focus_us", text);
        mClipBoard.setPrimaryClip(mClipData);

        // Reads the clipboard back after writing and returns true only if its first item,
        // converted to text, equals the input.
        mClipData = mClipBoard.getPrimaryClip();
        if (mClipData.getItemCount() > 0) {
            CharSequence content = mClipData.getItemAt(0).coerceToText(activity);
            if (text.equals(content.toString()))
                return true;
        }
        return false;
    }
    /**
     * 从 apk 包的 META-INF 中获取渠道号
     * @param context
     * @return
     */
    public static String getChannelFromApk(Context context) {
        // Three-level lookup: memory, then SharedPreferences under channelKey, then the APK. A
        // channel found in the APK is saved to both caches, so the zip scan runs at most until one
        // channel is found.
        if(!TextUtils.isEmpty(channelCache)){
            return channelCache;
        }
        channelCache = SharedPreferencesUtils.getString(context, channelKey);
        if (!TextUtils.isEmpty(channelCache)) {
            return channelCache;
        }

        //从apk包中获取
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        ZipFile zipfile = null;
        try {
            //获取apk
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // Takes the first entry whose name contains "META-INF/channel_" and strips that
                // prefix, e.g. "META-INF/channel_abc" gives "abc". If no entry matches, the value
                // read from preferences is returned unchanged.
                if (entryName.contains("META-INF/channel_")) {
                    channelCache = entryName.replace("META-INF/channel_", "");
                    SharedPreferencesUtils.setString(context, channelKey, channelCache);
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the APK file handle is released even if reading the entries
            // fails.
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return channelCache;
    }
    /**
     * Meta-data中获取配置参数
     *
     * @return
     */
    public static String getMetaData(Context context, String metaKey) {
        String metaValue = "";
        try {
            String packageName = context.getPackageName();
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            // Any exception, including a missing metaData bundle or package, is swallowed, and the
            // method returns "". Non-string values are returned through toString().
            Object value = appInfo.metaData.get(metaKey);
            if (value != null) {
                metaValue = value.toString();
            }
        } catch (Exception e) {
        }
        return metaValue;
    }
    /**
     * 按参数值排序后用 & 拼接所有参数值。
     *
     * @param paramsMap
     * @return
     */
    public static String joinSortedValues(Map<String, String> paramsMap) {
        List<Map.Entry<String, String>> list = new ArrayList<>(paramsMap.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                return o1.getValue().compareTo(o2.getValue());
            }
        });

        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> mapping : list) {
            sb.append(mapping.getValue()).append("&");
        }

        // Removes the trailing '&' added after the last value.
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Mutates the caller's map and returns that same map. requestTime is updated even when addTime
     * is false, and it is in seconds: 12345678 ms gives 12345. Empty token and device code are
     * sent as "/".
     */
    public static Map<String, String> putCommonParams(Context context, Map<String, String> map, boolean addTime) {
            // 获取请求时间
        requestTime = System.currentTimeMillis() / 1000;
        map.put("appenv", "uoAndroidApp");
        map.put("gameid", getAppId(context));
        map.put("appkey", getAppKey(context));
        map.put("version", UuuoSDK.getInstance().getSDKVersion());
        putUidParams(context, map);
        map.put("token", orSlashIfEmpty(UuuoSDK.getInstance().getSessionToken()));
        if (addTime) {
            map.put("time", String.valueOf(requestTime));
        }
        map.put("code", orSlashIfEmpty(deviceCode));
        return map;
    }

    /**
     * Static and shared across calls, so it always holds the time of the most recent
     * putCommonParams call.
     */
    public static long requestTime; // 请求时间
    public static String boundMobile;
    public static String certifiedName;
    public static long launchTime;
    public static String deviceCode;
    public static String certifiedIdCard;

    /**
     * Packs the same fields as the request parameters into one line, joined by "--" and wrapped as
     * "<--...-->". Empty token and code appear as "/".
     */
    public static String buildLogInfo(Context context) {
        StringBuffer envInfo = new StringBuffer();
        envInfo.append("<--")
                .append("uoAndroidApp").append("--")
                .append(getAppId(context)).append("--")
                .append(getAppKey(context)).append("--")
                .append(UuuoSDK.getInstance().getSDKVersion()).append("--")
                .append(getChannelName(context)).append("--")
                .append(getChannelSuffix()).append("--")
                .append(orSlashIfEmpty(UuuoSDK.getInstance().getSessionToken())).append("--")
                .append(orSlashIfEmpty(deviceCode))
                .append("-->");
        return  envInfo.toString();
    }
    /**
     * Channel "abc#123" gives uid "abc" and suid "123". "abc" gives uid "abc" and suid "/". An
     * empty channel gives the app key as uid and "/" as suid.
     */
    public static void putUidParams(Context context, Map<String, String> map) {
        String channelName = UuuoSDK.getInstance().getChannel();
        String appKey = getAppKey(context);
        String suid = "/";
        if(!TextUtils.isEmpty(channelName)){
            if(channelName.contains("#")){
                String[] channelNames = channelName.split("#");
                if(channelNames.length >1){
                    suid = channelNames[1];
                    channelName = channelNames[0];
                }else{
                    channelName = channelNames[0];
                }
            }
        }else{
            channelName = appKey;
        }

        map.put("uid", channelName);
        map.put("suid", suid);
    }
    public static String orSlashIfEmpty(String value) {
        return StringUtils.isEmpty(value) ? "/" : value;
    }


    /**
     * The alpha value is applied to the window attributes and is normally in the range 0
     * (transparent) to 1 (opaque).
     */
    public static void setWindowAlpha(Activity activity, float alpha) {
        Window window = activity.getWindow();
        //设置透明度
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }


    /**
     * Only LANDSCAPE and PORTRAIT change the requested orientation, and both use the sensor
     * variants so the screen can rotate 180 degrees. A null orientation makes the switch throw,
     * which the empty catch swallows.
     */
    public static void applyOrientation(Activity activity){
        UGameOrientation currentOrientation = UuuoSDK.getInstance().getOrientation();
        try {
            switch (currentOrientation) {
                case LANDSCAPE:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);//横屏
                    break;
                case PORTRAIT:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);//竖屏
                    break;
            }
        }catch(Exception e){

        }
    }
}
