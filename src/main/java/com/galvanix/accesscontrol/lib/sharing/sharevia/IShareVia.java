package com.galvanix.accesscontrol.lib.sharing.sharevia;

import android.content.Context;

/**
 * A way of sending a booking's PIN message to the visitor. Its tag is the text shown for it and
 * the key it is remembered by.
 */
public interface IShareVia {

    String getTag();

    /** Sends the message to the phone number through this method's app. */
    void share(Context context, String phoneNumber, String message);
}
