package com.galvanix.openitemsdk.workitemlist;

import com.galvanix.openitemsdk.controls.OpenItemActionButton;
import com.galvanix.openitemsdk.helpers.DialogHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;

/**
 * Shows the blocked visitor dialog when no resident matches the given identifier.
 */
class AccessTransactionActivity$50 implements Runnable {
   final AccessTransactionActivity this$0;
   final String val$personIdentifier;

   AccessTransactionActivity$50(AccessTransactionActivity activity, String personIdentifier) {
      this.this$0 = activity;
      this.val$personIdentifier = personIdentifier;
   }

   public void run() {
      // The identifier is masked, so the full value is never shown in the dialog.
      String message = "Resident Not Found for Identifier \n\n " + StringHelper.maskPersonIdentifier(this.val$personIdentifier);
      // Ok is the only action, and it cancels the transaction.
      DialogHelper.showBlockedVisitorDialog(this.this$0, message, new OpenItemActionButton("Ok", new AccessTransactionActivity$50$1(this)));
   }
}
