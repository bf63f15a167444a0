package com.galvanix.openitemsdk.workitemlist;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.galvanix.openitemsdk.controls.OnActionCallback;

/**
 * Confirms discarding in-progress work. Progress is discarded before the dialog closes.
 */
class AccessTransactionActivity$19 implements OnActionCallback {
    final AccessTransactionActivity this$0;

    AccessTransactionActivity$19(AccessTransactionActivity activity) {
        this$0 = activity;
    }

    @Override
    public void onClick(DialogFragment dialogFragment, View view) {
        this$0.discardProgress();
        dialogFragment.dismiss();
    }
}
