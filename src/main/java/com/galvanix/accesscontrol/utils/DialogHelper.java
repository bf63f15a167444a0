/*
 * Shows an expired-user alert with a cancel button and a contact-support button. The
 * contact-support button starts the support screen by class name and passes the subject, the
 * message, the contact number and the client name as extras.
 */
package com.galvanix.accesscontrol.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.galvanix.accesscontrol.R;
import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.helpers.UIHelper;

/**
 * The app's own dialogs.
 */
public class DialogHelper {

    /**
     * Tells an expired user why, and offers to contact support: the support request screen opens
     * with the subject and the message filled in.
     */
    public static void showExpiredUserSupportDialog(Activity activity, String message, String appName) {
        // A dialog needs a live activity window, so nothing is shown when the activity is null or
        // finishing.
        if (UIHelper.isFinishingOrNull(activity)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.expired_user_title)
                .setMessage(message)
                .setPositiveButton(R.string.contact_support, (dialog, which) -> {
                    // The subject reads "appName - expired title". The phone number and client
                    // name come from the cached contact record when the button is pressed, and are
                    // "" when there is no record.
                    Intent intent = new Intent()
                            .setClassName(activity, "com.galvanix.accesscontrol.modules.registration.SupportActivity")
                            .putExtra(Intent.EXTRA_SUBJECT, appName + " - " + activity.getString(R.string.expired_user_title))
                            .putExtra(Intent.EXTRA_TEXT, message)
                            .putExtra("android.com.garbezo.openitem.PHONENUMBER", OpenItemData.getInstance().getContactValue("ContactNumber"))
                            .putExtra("android.com.garbezo.openitem.CLIENTNAME", OpenItemData.getInstance().getClientName());
                    // The target is named by a string, so it is resolved only here, when the
                    // button is pressed.
                    activity.startActivity(intent);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
