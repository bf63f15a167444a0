package com.galvanix.openitemsdk.helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * What the device offers: its API level and which maps services it has.
 */
public class BuildHelper {

    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** Google Play services is installed and enabled. */
    public static boolean isGooglePlayServicesSupported(Context context) {
        if (context == null) {
            return false;
        }
        try {
            return context.getPackageManager().getApplicationInfo("com.google.android.gms", 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** A Huawei (or Honor) device. */
    public static boolean isHuaweiOSDevice(Context context) {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
