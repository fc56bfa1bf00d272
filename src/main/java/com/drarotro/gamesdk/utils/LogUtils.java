/*
 * All four log levels pass through the same OPEN_LOG check and the same tag, so setting that
 * static flag to false silences every SDK log line at once.
 */
package com.drarotro.gamesdk.utils;

import android.util.Log;

/**
 * SDK日志, written under one tag while OPEN_LOG is on.
 */
public class LogUtils {
    public static boolean OPEN_LOG = true;
    private static final String TAG = "UGameSdk";

    public static void d(String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        if (OPEN_LOG) Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        if (OPEN_LOG) Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        if (OPEN_LOG) Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        if (OPEN_LOG) Log.e(TAG, String.valueOf(msg));
    }
}
