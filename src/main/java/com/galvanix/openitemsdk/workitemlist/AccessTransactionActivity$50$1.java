package com.galvanix.openitemsdk.workitemlist;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.galvanix.openitemsdk.controls.OnActionCallback;

/**
 * Handles Ok on the resident-not-found dialog. The transaction is cancelled before the dialog is
 * dismissed.
 */
class AccessTransactionActivity$50$1 implements OnActionCallback {
   final AccessTransactionActivity$50 this$1;


   AccessTransactionActivity$50$1(AccessTransactionActivity$50 outer) {
      this.this$1 = outer;
   }

   public void onClick(DialogFragment dialogFragment, View view) {
      this.this$1.this$0.cancelTransaction();
      dialogFragment.dismiss();
   }
}
