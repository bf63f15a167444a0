/*
 * Shows platform alert dialogs with a single OK button, and an SDK action dialog for blocked
 * visitors. Each entry point goes through a UIHelper.isFinishingOrNull check, either directly or
 * through showAlertDialog, and returns without showing anything when that check is true.
 */
package com.galvanix.openitemsdk.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.galvanix.openitemsdk.R;
import com.galvanix.openitemsdk.controls.OpenItemActionButton;
import com.galvanix.openitemsdk.controls.OpenItemActionDialog;

/**
 * Alerts with one OK button, and the blocked-visitor action dialog.
 */
public class DialogHelper {

    public static void showAlertDialog(Context context, String title, String message) {
        // The default OK handler only dismisses the dialog.
        showAlertDialog(context, title, message, (dialog, which) -> dialog.dismiss());
    }

    public static void showAlertDialog(Context context, String title, String message, DialogInterface.OnClickListener onOk) {
        // Returns without a dialog when UIHelper.isFinishingOrNull is true for the context.
        if (UIHelper.isFinishingOrNull(context)) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onOk)
                .show();
    }

    public static void showInternetDisconnected(Activity activity) {
        // A null activity shows nothing; the title and message come from the activity's string
        // resources.
        if (activity != null) {
            showAlertDialog(activity, activity.getString(R.string.no_internet_title), activity.getString(R.string.no_internet_message));
        }
    }

    /** The message with the one action given; the dialog has no dismiss button. */
    public static void showBlockedVisitorDialog(FragmentActivity activity, String message, OpenItemActionButton action) {
        if (UIHelper.isFinishingOrNull(activity)) {
            return;
        }
        // The title comes from a fixed resource, so only the message and the action change from
        // call to call.
        new OpenItemActionDialog.Builder(activity)
                .setTitle(activity.getString(R.string.blocked_visitor_title))
                .setMessage(message)
                .setPrimaryAction(action)
                .hideDimiss()
                .create()
                .show();
    }
}
