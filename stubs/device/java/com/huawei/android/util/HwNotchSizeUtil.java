package com.huawei.android.util;

/**
 * STAND-IN for the notch API of Huawei's system framework, which only such a device has. It
 * answers like a device whose notch is {@link #notchSize} (width, height in pixels), or like one
 * without a notch while that is null. On the test class path only: it never ships with the SDK.
 */
public class HwNotchSizeUtil {
    public static int[] notchSize;

    public static boolean hasNotchInScreen() {
        return notchSize != null;
    }

    public static int[] getNotchSize() {
        return notchSize;
    }
}
