package com.galvanix.openitemsdk.helpers.auth;

import android.text.TextUtils;
import android.util.Log;

import com.galvanix.openitemsdk.config.OpenItemData;

import java.util.Date;

/**
 * The device's standing with the server and the user's authentications. The device token counts
 * as verified for a day after the server last answered the contact for it
 * (OpenItemData.getContactByDeviceTokenTimestamp).
 */
public class AuthManager {

    private static final String TAG = "AuthManager";
    public static final long DEVICE_TOKEN_LIFETIME_MS = 24L * 60 * 60 * 1000;

    private static AuthManager sInstance;

    public static synchronized AuthManager getInstance() {
        if (sInstance == null) {
            sInstance = new AuthManager();
        }
        return sInstance;
    }

    /** True until the server has answered for the device token, and a day after it last did. */
    public static boolean hasDeviceTokenExpired() {
        Date verified = OpenItemData.getInstance().getContactByDeviceTokenTimestamp();
        return verified == null || System.currentTimeMillis() - verified.getTime() > DEVICE_TOKEN_LIFETIME_MS;
    }

    public static void debug(String... parts) {
        Log.d(TAG, TextUtils.join(" ", parts));
    }

    public void onAuthenticationComplete(boolean authenticated) {
        debug("onAuthenticationComplete", String.valueOf(authenticated));
    }

    public void onAuthenticationError(Exception error) {
        debug("onAuthenticationError", String.valueOf(error));
    }
}
