package com.galvanix.accesscontrol.lib.ui.dialog;

import android.app.Activity;

/**
 * A modal spinner with a title and a message, which the caller dismisses.
 */
public class ProgressDialog extends android.app.ProgressDialog {

    public ProgressDialog(Activity activity) {
        super(activity);
        setIndeterminate(true);
        setCancelable(false);
    }

    public ProgressDialog setTitle(String title) {
        super.setTitle(title);
        return this;
    }

    public ProgressDialog setMessage(String message) {
        super.setMessage(message);
        return this;
    }
}
