package com.galvanix.openitemsdk.workitemlist;

import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;

import io.reactivex.observers.DisposableSingleObserver;

/**
 * Decides from the PIN request response whether the voice clearance PIN should be sent by SMS.
 */
class AccessTransactionActivity$31 extends DisposableSingleObserver<HttpResponseResult> {
    final AccessTransactionActivity this$0;

    AccessTransactionActivity$31(AccessTransactionActivity activity) {
        super();
        this$0 = activity;
    }

    @Override
    public void onSuccess(HttpResponseResult httpResponseResult) {
        if (OpenItemData.getInstance().currentWorkItem != null) {
            WorkItem workItem = OpenItemData.getInstance().currentWorkItem;
            // The flag is set when the response is null, carries an error, has no JSON result, or
            // returns code 500. Otherwise it is left unchanged, never reset to false here.
            if (httpResponseResult == null) {
                workItem.sendVoiceClearancePINSMS = true;
            } else if (httpResponseResult.Error == null && httpResponseResult.JSONObjectResult != null) {
                if (httpResponseResult.getReturnCode() == 500) {
                    workItem.sendVoiceClearancePINSMS = true;
                }
            } else {
                workItem.sendVoiceClearancePINSMS = true;
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        if (OpenItemData.getInstance().currentWorkItem != null) {
            WorkItem workItem = OpenItemData.getInstance().currentWorkItem;
            workItem.sendVoiceClearancePINSMS = true;
        }
    }
}
