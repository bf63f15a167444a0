package com.galvanix.accesscontrol.modules.inbox.api.delete_message;

/**
 * The end of a single delete: no exception when the message was deleted.
 */
public class DeleteMessageResult {

    private Throwable mException;

    public DeleteMessageResult() {
    }

    public DeleteMessageResult(Throwable exception) {
        mException = exception;
    }

    public Throwable getException() {
        return mException;
    }
}
