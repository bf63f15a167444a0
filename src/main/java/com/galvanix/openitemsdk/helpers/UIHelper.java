package com.galvanix.openitemsdk.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * UI lifecycle guards.
 */
public class UIHelper {

    /**
     * True for a null context, or one whose activity is finishing or destroyed; a context with no
     * activity (the application's) is usable.
     */
    public static boolean isFinishingOrNull(Context context) {
        if (context == null) {
            return true;
        }
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == context) {
                break;
            }
            context = base;
        }
        return context instanceof Activity
                && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
    }
}
