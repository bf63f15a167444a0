package com.galvanix.accesscontrol.lib.sharing.sharevia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** The share methods' common part: the tag as the text shown, and starting the intent. */
abstract class ShareVia implements IShareVia {

    void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public String toString() {
        return getTag();
    }
}
