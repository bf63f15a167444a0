package com.galvanix.openitemsdk.workitemlist;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;

import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.helpers.UIHelper;
import com.galvanix.openitemsdk.helpers.communication.RealmHelper;
import com.galvanix.openitemsdk.helpers.communication.UserContract;

/**
 * Watches the keyboard wedge field and looks up a user once a full scan has been entered.
 */
class AccessTransactionActivity$15 implements TextWatcher {
    final AccessTransactionActivity this$0;

    AccessTransactionActivity$15(AccessTransactionActivity accessTransactionActivity) {
        this$0 = accessTransactionActivity;
    }

    public void afterTextChanged(Editable editable) {
        if (OpenItemData.getInstance().currentWorkItem != null) {
            // Every change is logged as a scan item, including partial text before the newline
            // arrives.
            OpenItemData.getInstance().currentWorkItem.addScanItem("KeyboardWedgeScan", "" + editable.toString(), "Scan", 0, 0);
        }
        Log.d("AccessTransaction", editable.toString() + "XX");
        // A scan counts as complete only once the text contains a newline. Until then, nothing is
        // looked up.
        if (this$0.tvIdentityKeyboardWedge != null && !UIHelper.isFinishingOrNull(this$0) && editable.toString().contains("\n")) {
            // Disabling the field blocks further input while the lookup runs. It is re-enabled
            // only from the not-found dialog.
            this$0.tvIdentityKeyboardWedge.setEnabled(false);
            // All newlines are removed, so "ABC123\n" is looked up as "ABC123".
            final String serial = editable.toString().replace("\n", "");
            RealmHelper.findUserByUserGuidorUserNameorPersonIdentifierWithCallBack(this$0, serial, new RealmHelper.CallBack<UserContract>() {
                public void onSuccess(UserContract userContract) {
                    String tag = "KeyboardWedge";
                    if (userContract != null) {
                        Log.d(tag, "User: " + userContract._display());
                        this$0.userSelected(userContract);
                        // Swaps the wedge input for the identity view only when both views exist.
                        if (!(this$0.tvIdentity == null || this$0.tvIdentityKeyboardWedge == null)) {
                            this$0.tvIdentity.setVisibility(View.VISIBLE);
                            this$0.tvIdentityKeyboardWedge.setVisibility(View.GONE);
                        }
                    } else {
                        Log.d(tag, "User Not Found");
                        // The dialog is posted to the UI thread because it is shown from the
                        // lookup callback.
                        this$0.runOnUiThread(new AccessTransactionActivity$15$1(AccessTransactionActivity$15.this, serial));
                    }
                }
            });
        }
    }

    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
