/*
 * Mutable static fields that several SDK screens read and write without synchronisation, so each
 * value lasts for the whole process and changes only when something assigns it again. initSdkDirs
 * derives the device-id folder from gamesDir, and getAppId reads the WeChat app id from the
 * manifest through the application singleton.
 */
package com.drarotro.gamesdk;

import java.io.File;

/**
 * Process-wide SDK switches and values shared between the login, share, pay and float screens.
 */
public class SdkConfig {

    public static boolean isDebug = false;

    public static String gamesDir;
    public static String deviceIdDir;
    public static String deviceIdFile = "device_id";

    public static boolean autoLoginCancelled = false;   // 用户取消了自动登录
    public static boolean isWechatLogin = false;        // 微信回调用于登录(true)或绑定(false)
    public static boolean showFloatOnResume = true;
    public static boolean floatViewVisible = true;
    public static boolean playEnabled = true;
    public static boolean isPaying = false;
    public static boolean isFirstPlay = true;
    public static boolean isInjected = false;

    public static String shareTitle;
    public static String shareContent;
    public static String shareGameUrl;
    public static String sharePicUrl;

    /**
     * Needs gamesDir; creates the folder that keeps the device id file.
     */
    public static void initSdkDirs() {
        // The suffix is appended as it stands, so gamesDir must already end with a path separator.
        deviceIdDir = gamesDir + "device/";
        new File(deviceIdDir).mkdirs();
    }

    /**
     * 微信 AppID, from the manifest meta-data UGAME_WX_APP_ID.
     */
    public static String getAppId() {
        return AppInfoUtil.getMetaData(UuuoApplication.getInstance(), "UGAME_WX_APP_ID");
    }
}
