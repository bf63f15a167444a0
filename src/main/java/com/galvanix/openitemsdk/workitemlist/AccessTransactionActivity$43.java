package com.galvanix.openitemsdk.workitemlist;

import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.helpers.StringHelper;

import java.util.regex.Pattern;

/**
 * Reports an unrecognized barcode unless it fits the expected pattern. A recognized barcode
 * triggers nothing here.
 */
class AccessTransactionActivity$43 implements Runnable {

    final AccessTransactionActivity activity;
    final String val$barcodeDataString;

    AccessTransactionActivity$43(AccessTransactionActivity accessTransactionActivity, String str) {
        this.activity = accessTransactionActivity;
        this.val$barcodeDataString = str;
    }

    public void run() {
        boolean recognized;
        // Recognition needs Wits mode and a non-empty value that starts with "W" and is longer
        // than 7 characters. For example, "W1234567" (8) passes and "W123456" (7) fails.
        if (!OpenItemData.getInstance().isWits() || StringHelper.isNullOrEmpty(this.val$barcodeDataString) || !this.val$barcodeDataString.startsWith("W") || !Pattern.compile("W(\\d*)").matcher(this.val$barcodeDataString).find() || this.val$barcodeDataString.length() <= 7) {
            recognized = false;
        } else {
            recognized = true;
        }
        if (!recognized) {
            AccessTransactionActivity accessTransactionActivity = activity;
            accessTransactionActivity.barcodeNotRecognized(accessTransactionActivity, this.val$barcodeDataString);
        }
    }
}
