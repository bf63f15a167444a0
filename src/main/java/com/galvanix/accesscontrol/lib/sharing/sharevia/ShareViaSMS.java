package com.galvanix.accesscontrol.lib.sharing.sharevia;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** An SMS to the visitor's number, written in the phone's messaging app. */
public class ShareViaSMS extends ShareVia {

    @Override
    public String getTag() {
        return "SMS";
    }

    @Override
    public void share(Context context, String phoneNumber, String message) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (phoneNumber == null ? "" : Uri.encode(phoneNumber))));
        intent.putExtra("sms_body", message);
        start(context, intent);
    }
}
