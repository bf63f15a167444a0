/*
 * Reports the Android API level of the running device.
 */
package com.garbezo.rosetta.lib.utils;

import android.os.Build;

public class BuildHelper {

    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }
}
