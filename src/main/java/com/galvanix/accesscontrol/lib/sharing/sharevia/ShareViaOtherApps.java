package com.galvanix.accesscontrol.lib.sharing.sharevia;

import android.content.Context;
import android.content.Intent;

/** The message as plain text to any app the user chooses. */
public class ShareViaOtherApps extends ShareVia {

    @Override
    public String getTag() {
        return "Other Apps";
    }

    @Override
    public void share(Context context, String phoneNumber, String message) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, message);
        start(context, Intent.createChooser(send, getTag()));
    }
}
