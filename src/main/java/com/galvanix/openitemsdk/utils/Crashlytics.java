package com.galvanix.openitemsdk.utils;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's crash and event reporting: logs, custom keys and recorded exceptions go to Logcat
 * under the tag "Crashlytics", an exception with the custom keys set so far.
 */
public class Crashlytics {

    private static final String TAG = "Crashlytics";
    private static Crashlytics sInstance;

    private final Map<String, String> mCustomKeys = new LinkedHashMap<>();

    public static synchronized Crashlytics getInstance() {
        if (sInstance == null) {
            sInstance = new Crashlytics();
        }
        return sInstance;
    }

    public void log(String message) {
        Log.i(TAG, message);
    }

    public void log(int priority, String tag, String message) {
        Log.println(priority, TAG, tag + ": " + message);
    }

    public synchronized void setCustomKey(String key, String value) {
        mCustomKeys.put(key, value);
    }

    public void recordException(Throwable throwable) {
        recordException(null, null, throwable);
    }

    public void recordException(String tag, Throwable throwable) {
        recordException(tag, null, throwable);
    }

    public synchronized void recordException(String tag, String message, Throwable throwable) {
        Log.e(TAG, (tag == null ? "" : tag + ": ") + (message == null ? "" : message + " ") + mCustomKeys, throwable);
    }
}
