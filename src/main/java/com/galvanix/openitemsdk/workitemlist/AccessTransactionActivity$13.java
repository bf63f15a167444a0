package com.galvanix.openitemsdk.workitemlist;

import android.util.Log;

import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.UIHelper;
import com.galvanix.openitemsdk.lib.weighbridge.WeighBridgeCSVSerializer;
import com.galvanix.openitemsdk.utils.Crashlytics;
import com.galvanix.openitemsdk.utils.printer.Print;
import com.garbezo.openitemcore.lib.utils.SnackbarHelper;

class AccessTransactionActivity$13 implements Runnable {
    final AccessTransactionActivity this$0;

    AccessTransactionActivity$13(AccessTransactionActivity activity) {
        this$0 = activity;
    }

    public void run() {
        try {
            if (OpenItemData.getInstance().currentWorkItem != null) {
                WorkItem workItem = OpenItemData.getInstance().currentWorkItem;
                if (workItem.weighbridgeContract != null) {
                    // The barcode payload is the CSV form of the weighbridge contract.
                    String barcode = new WeighBridgeCSVSerializer().serialize(workItem.weighbridgeContract);
                    // The header is the upper-cased principal ID, a blank line, then the customer
                    // name if the case contract has a non-empty one.
                    String header = OpenItemData.getInstance().getPrincipalID().toUpperCase() + "\n\n";
                    if (OpenItemData.getInstance().currentWorkItem.caseContract != null && !StringHelper.isNullOrEmpty(OpenItemData.getInstance().currentWorkItem.caseContract._CustomerName())) {
                        header = header + OpenItemData.getInstance().currentWorkItem.caseContract._CustomerName();
                    }
                    Log.d("Printer", "WeighBridgeContract: " + barcode);
                    if (workItem.caseContract != null) {
                        // Printing needs both contracts: the PIN comes from the case contract and
                        // the registration number from the weighbridge contract.
                        Print print = new Print(this$0).addHeader(header).addBody("Pin: " + workItem.caseContract.getPIN() + "#\nRegNo: " + workItem.weighbridgeContract.VehicleRegNo + "\n").addBarcode(barcode);
                        this$0.printTicket(print);
                        return;
                    }
                    // This scan item is logged even when the activity is finishing; only the
                    // snackbar is skipped.
                    workItem.addScanItem("Print", "Exception: No Case Contract", "NullCaseException", 0, 0);
                    if (!UIHelper.isFinishingOrNull(this$0)) {
                        SnackbarHelper.showExceptionSnackbar(this$0.mAnchor, "Invalid Visitor Case Contract");
                    }
                } else if (!UIHelper.isFinishingOrNull(this$0)) {
                    // This scan item is logged only when the activity is still usable, unlike the
                    // missing case contract branch.
                    workItem.addScanItem("Print", "Exception: Invalid WeighBridgeContract", "NullWeighBridgeException", 0, 0);
                    SnackbarHelper.showExceptionSnackbar(this$0.mAnchor, "Invalid Weighbridge Contract");
                }
            }
        } catch (Exception e) {
            Crashlytics.getInstance().log("Printing Weigh Bridge Contract: " + e.toString());
            Crashlytics.getInstance().recordException(e);
        }
    }
}
