package com.galvanix.accesscontrol.modules.inbox.api.request_messages;

import com.galvanix.openitemsdk.helpers.communication.InboxMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of messages from the server. The exceptions list is empty when the page was read.
 */
public class RequestMessagesResult {

    private final List<InboxMessage> mMessages;
    private final List<Throwable> mExceptions = new ArrayList<>();

    public RequestMessagesResult(List<InboxMessage> messages) {
        mMessages = messages != null ? messages : new ArrayList<>();
    }

    public List<InboxMessage> getMessages() {
        return mMessages;
    }

    public List<Throwable> getExceptions() {
        return mExceptions;
    }
}
