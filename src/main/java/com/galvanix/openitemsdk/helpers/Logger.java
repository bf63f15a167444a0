/*
 * Thin wrappers over android.util.Log. e always writes to Logcat, and also sends the tag, message
 * and exception to Crashlytics only when record is true.
 */
package com.galvanix.openitemsdk.helpers;

import android.util.Log;

import com.galvanix.openitemsdk.utils.Crashlytics;

/**
 * Logcat logging; an error may also be recorded with Crashlytics.
 */
public class Logger {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message, Exception exception, boolean record) {
        Log.e(tag, message, exception);
        if (record) {
            Crashlytics.getInstance().recordException(tag, message, exception);
        }
    }
}
