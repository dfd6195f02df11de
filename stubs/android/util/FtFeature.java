package android.util;

/**
 * Stand-in for the class that vivo devices carry, which NotchInScreen reaches by reflection.
 * It answers from a static field that describes the device: the bits of the features it has
 * (0x20 notch, 0x08 rounded corners), none unless set.
 */
public class FtFeature
{
    public static int features = 0;

    public static boolean isFeatureSupport(int feature)
    {
        return (features & feature) != 0;
    }
}
