package com.galvanix.accesscontrol.modules.settings.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the device's settings.
 */
public class SettingsHelper {

    /** The app's page in the device's settings (its permissions). */
    public static void showDeviceAppSettings(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null)));
        }
    }
}
