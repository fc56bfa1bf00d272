/*
 * One shared instance checks for the provider package by asking PackageManager for its info.
 * Success or NameNotFoundException decides the result, and in both cases one line goes to the
 * given LogListener.
 */
package com.velraria.identity;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether the advertising-id provider (Google Play services) is on the device.
 */
public class AdIdProvider {
    private static final String PROVIDER_PACKAGE = "com.google.android.gms";
    private static final AdIdProvider instance = new AdIdProvider();

    public static AdIdProvider getInstance() {
        return instance;
    }

    /**
     * listener must not be null, since both branches call it.
     */
    public boolean check(Context ctx, LogListener listener) {
        try {
            ctx.getPackageManager().getPackageInfo(PROVIDER_PACKAGE, 0);
            listener.onLog("advertising id provider found: " + PROVIDER_PACKAGE);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            listener.onLog("advertising id provider not installed: " + PROVIDER_PACKAGE);
            return false;
        }
    }
}
