package com.galvanix.accesscontrol.modules.inbox.api.delete_messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The GUIDs that the server deleted, or the exception that stopped the delete (and no GUIDs).
 */
public class DeleteMessagesResult {

    private final List<String> mMessages;
    private Throwable mException;

    public DeleteMessagesResult(List<String> messages) {
        mMessages = messages;
    }

    public DeleteMessagesResult(Throwable exception) {
        mMessages = new ArrayList<>();
        mException = exception;
    }

    public Collection<String> getMessages() {
        return mMessages;
    }

    public Throwable getException() {
        return mException;
    }
}
