/*
 * Toasts always use the short duration, and the int overload treats its argument as a string
 * resource id. The log overloads go through LogUtils, so they print nothing while OPEN_LOG is off.
 */
package com.drarotro.gamesdk.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息: Toasts for the user, log lines for the developer.
 */
public class ShowMessageUtils {

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showInLogCat(String msg) {
        LogUtils.d(msg);
    }

    public static void showInLogCat(String tag, String msg) {
        LogUtils.d(tag + ": " + msg);
    }
}
