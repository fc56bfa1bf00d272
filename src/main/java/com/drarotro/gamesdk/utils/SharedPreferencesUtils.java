/*
 * Wraps one private preferences file shared by every SDK key. setString writes with commit, which
 * blocks until the value is on disk; setString_apply queues the write with apply and returns at
 * once.
 */
package com.drarotro.gamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
    private static final String FILE_NAME = "ugame_sdk";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * "" when the key is absent.
     */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static void setString_apply(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
