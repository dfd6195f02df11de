package com.huawei.android.util;

/**
 * Stand-in for the class that Huawei devices carry, which NotchInScreen reaches by reflection.
 * It answers from static fields that describe the device: no notch unless set.
 */
public class HwNotchSizeUtil
{
    public static boolean hasNotch = false;
    /** [0] is the width, [1] the height, in px. */
    public static int[] notchSize = {0, 0};

    public static boolean hasNotchInScreen()
    {
        return hasNotch;
    }

    public static int[] getNotchSize()
    {
        return notchSize;
    }
}
