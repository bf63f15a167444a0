package com.galvanix.openitemsdk.helpers;

import android.content.Context;
import android.util.Log;

import com.galvanix.openitemsdk.utils.Crashlytics;

/**
 * Handles an exception that a screen caught and cannot act on: it is logged and recorded.
 */
public class ExceptionHelper {

    private static final String TAG = "ExceptionHelper";

    public static void handleException(Context context, Throwable throwable) {
        String where = context == null ? "" : context.getClass().getSimpleName();
        Log.e(TAG, where, throwable);
        Crashlytics.getInstance().recordException(TAG, where, throwable);
    }
}
