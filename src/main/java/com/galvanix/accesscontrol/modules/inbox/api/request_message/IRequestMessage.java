/*
 * Fetches one inbox message by its GUID, delivering a RequestMessageResult.
 */
package com.galvanix.accesscontrol.modules.inbox.api.request_message;

import io.reactivex.rxjava3.core.Single;

public interface IRequestMessage {

    Single<RequestMessageResult> request(String messageGUID);
}
