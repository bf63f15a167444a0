/*
 * Wraps an Intent and hands back the same reference it was given.
 */
package com.galvanix.accesscontrol.utils;

import android.content.Intent;

public class DeepLink {

    private Intent mIntent;

    public DeepLink(Intent intent) {
        mIntent = intent;
    }

    public Intent getIntent() {
        return mIntent;
    }
}
