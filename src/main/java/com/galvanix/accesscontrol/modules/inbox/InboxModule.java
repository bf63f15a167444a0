package com.galvanix.accesscontrol.modules.inbox;

import android.util.Log;

/**
 * The inbox module's logger: every entry goes to Logcat under the caller's tag.
 */
public class InboxModule {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String method, String msg) {
        Log.d(tag, "(" + method + ") " + msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
