package com.galvanix.openitemsdk.workitemlist;

import android.util.Log;

import com.galvanix.openitemsdk.AppModule;

/**
 * The work-item module of the SDK: the guard's transactions started from work-item templates.
 */
public class WorkItemModule implements AppModule {

    public static void debug(String tag, String method, String message) {
        Log.d(tag, method + " " + message);
    }
}
