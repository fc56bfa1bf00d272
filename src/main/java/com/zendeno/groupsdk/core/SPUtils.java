/*
 * A lazily created singleton over the fy_group_sdk preferences file. The constructor takes its
 * context from Utils, so Utils.init must run before the first getInstance; the instance then keeps
 * that file for the rest of the process.
 */
package com.zendeno.groupsdk.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The group SDK's stored values; needs Utils.init first.
 */
public class SPUtils {
    private static SPUtils instance;
    private final SharedPreferences sp;

    private SPUtils() {
        sp = Utils.getContext().getSharedPreferences("fy_group_sdk", Context.MODE_PRIVATE);
    }

    public static synchronized SPUtils getInstance() {
        if (instance == null) {
            instance = new SPUtils();
        }
        return instance;
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }

    public long getLong(String key, long defaultValue) {
        return sp.getLong(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return sp.getInt(key, defaultValue);
    }

    /**
     * Writes use apply, so put returns before the value reaches disk; later reads through this
     * instance still see the new value at once.
     */
    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public void put(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }
}
