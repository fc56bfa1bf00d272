/*
 * init keeps the application context rather than the caller's, so no activity is held; getContext
 * returns null until init has run.
 */
package com.zendeno.groupsdk.core;

import android.content.Context;

/**
 * Keeps the application context for SPUtils.
 */
public class Utils {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    static Context getContext() {
        return appContext;
    }
}
