/*
 * Declares a paged message request that answers with one RequestMessagesResult.
 */
package com.galvanix.accesscontrol.modules.inbox.api.request_messages;

import io.reactivex.rxjava3.core.Single;

import java.util.Date;

public interface IRequestMessages {

    Single<RequestMessagesResult> request(int start, int limit, String messageTypes, Date lastModifiedDate);
}
