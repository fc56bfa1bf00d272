package android.util;

/**
 * STAND-IN for the feature API of Vivo's system framework, which only such a device has. It
 * answers like a device that has the features in {@link #features} (0x20 is the notch). On the
 * test class path only: it never ships with the SDK.
 */
public class FtFeature {
    public static int features;

    public static boolean isFeatureSupport(int feature) {
        return (features & feature) != 0;
    }
}
