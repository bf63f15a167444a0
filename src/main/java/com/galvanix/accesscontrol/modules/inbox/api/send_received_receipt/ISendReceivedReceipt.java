/*
 * Reports a list of message GUIDs as received; it completes or fails without a value.
 */
package com.galvanix.accesscontrol.modules.inbox.api.send_received_receipt;

import io.reactivex.rxjava3.core.Completable;

import java.util.List;

public interface ISendReceivedReceipt {

    Completable sendReceivedReceipt(List<String> localMessageGuids);
}
