/*
 * Carries the outcome of one message fetch: each constructor fills one field and leaves the other
 * null, so a non-null getException marks a failed fetch and getMessage is then null.
 */
package com.galvanix.accesscontrol.modules.inbox.api.request_message;

import com.galvanix.openitemsdk.helpers.communication.InboxMessage;

/**
 * A fetched message, or the exception that stopped the fetch.
 */
public class RequestMessageResult {

    private InboxMessage mMessage;
    private Throwable mException;

    public RequestMessageResult(InboxMessage message) {
        mMessage = message;
    }

    public RequestMessageResult(Throwable exception) {
        mException = exception;
    }

    public InboxMessage getMessage() {
        return mMessage;
    }

    public Throwable getException() {
        return mException;
    }
}
