package com.galvanix.openitemsdk.workitemlist;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.galvanix.openitemsdk.controls.OnActionCallback;
import com.galvanix.openitemsdk.controls.OpenItemActionButton;
import com.galvanix.openitemsdk.controls.OpenItemActionDialog;

/**
 * Shows a "User Not Found" dialog for a keyboard wedge serial that matched no user.
 */
class AccessTransactionActivity$15$1 implements Runnable {
    final com.galvanix.openitemsdk.workitemlist.AccessTransactionActivity$15 this$1;
    final String serial;

    public void run() {
        new OpenItemActionDialog.Builder(this$1.this$0).setTitle("User Not Found").setMessage("User Not Found: " + this.serial).setPrimaryAction(new OpenItemActionButton("Ok", new OnActionCallback() {
            // Re-enables, clears and focuses the wedge field so the next scan can be entered. The
            // field was disabled when the lookup started.
            public void onClick(DialogFragment dialogFragment, View view) {
                this$1.this$0.tvIdentityKeyboardWedge.setEnabled(true);
                this$1.this$0.tvIdentityKeyboardWedge.setText("");
                this$1.this$0.tvIdentityKeyboardWedge.requestFocus();
                dialogFragment.dismiss();
            }
        })).create().show();
    }

    AccessTransactionActivity$15$1(com.galvanix.openitemsdk.workitemlist.AccessTransactionActivity$15 outer, java.lang.String serial) {
        this.this$1 = outer;
        this.serial = serial;
    }
}
