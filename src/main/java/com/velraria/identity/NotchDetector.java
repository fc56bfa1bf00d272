/*
 * One shared instance. rotation is a public field that nothing here updates, so readers see 0
 * until a caller sets it.
 */
package com.velraria.identity;

import android.content.Context;
import android.content.res.Resources;

/**
 * Shared notch state for the notch helpers: the screen rotation in degrees (0, 90, 180, 270), set
 * by the caller, and the notch height the device declares.
 */
public class NotchDetector {
    private static final NotchDetector instance = new NotchDetector();

    public int rotation = 0;

    public static NotchDetector getInstance() {
        return instance;
    }

    /**
     * The device's "notch_height" dimen in pixels, or 0 when it declares none.
     */
    public int getNotchSize(Context context) {
        Resources res = context.getResources();
        // Looks the dimen up by name in the android package at runtime; getIdentifier returns 0
        // for an unknown name, and that maps to 0 pixels.
        int id = res.getIdentifier("notch_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
