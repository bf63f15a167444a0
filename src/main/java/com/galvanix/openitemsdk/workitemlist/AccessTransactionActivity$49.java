package com.galvanix.openitemsdk.workitemlist;

/**
 * Wraps refreshViews so it can be passed where a Runnable is expected.
 */
class AccessTransactionActivity$49 implements Runnable {
    final AccessTransactionActivity this$0;

    AccessTransactionActivity$49(AccessTransactionActivity accessTransactionActivity) {
        this$0 = accessTransactionActivity;
    }

    public void run() {
        this$0.refreshViews();
    }
}
