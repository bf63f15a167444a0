/*
 * Holds the outcome of one response post. Either constructor sets one field and leaves the other
 * null, and toString prints both, so a success reads exception=null and a failure reads
 * response=null.
 */
package com.galvanix.accesscontrol.modules.inbox.api.send_response;

/**
 * The response that the server accepted, or the exception that stopped it.
 */
public class SendResponseResult {

    private String mResponse;
    private Throwable mException;

    public SendResponseResult(String response) {
        mResponse = response;
    }

    public SendResponseResult(Throwable exception) {
        mException = exception;
    }

    public String getResponse() {
        return mResponse;
    }

    public Throwable getException() {
        return mException;
    }

    @Override
    public String toString() {
        return "SendResponseResult{response=" + mResponse + ", exception=" + mException + "}";
    }
}
