package com.galvanix.openitemsdk.helpers;

import android.util.Log;

/**
 * The app's event log: who (a member number or transaction id), a status code (0 info, 200
 * success, 500 failure), a tag and the details. Failures are logged as errors.
 */
public class LogHelper {

    private static final String TAG = "LogHelper";

    public static void log(String member, int code, String tag, String message) {
        Log.println(code >= 500 ? Log.ERROR : Log.INFO, TAG, "[" + member + "] " + code + " " + tag + ": " + message);
    }

    public static void log(String member, int code, String tag, String type, String message) {
        log(member, code, tag, type + " - " + message);
    }

    public static void logWithDetails(String transactionId, int code, long duration, String tag, String data, String details) {
        log(transactionId, code, tag, data + " (" + duration + " ms) " + details);
    }
}
