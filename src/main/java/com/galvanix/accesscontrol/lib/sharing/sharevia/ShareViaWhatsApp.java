package com.galvanix.accesscontrol.lib.sharing.sharevia;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** A WhatsApp chat with the visitor's number (its click-to-chat link), the message filled in. */
public class ShareViaWhatsApp extends ShareVia {

    @Override
    public String getTag() {
        return "WhatsApp";
    }

    @Override
    public void share(Context context, String phoneNumber, String message) {
        String number = phoneNumber == null ? "" : phoneNumber.replaceAll("\\D", "");
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/" + number + "?text=" + Uri.encode(message))));
    }
}
