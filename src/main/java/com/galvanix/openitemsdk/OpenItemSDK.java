package com.galvanix.openitemsdk;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Entry point of the SDK: the application hands it its context once, in Application.onCreate.
 */
public class OpenItemSDK {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getApplicationVersionName() {
        try {
            return sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return "";
        }
    }
}
