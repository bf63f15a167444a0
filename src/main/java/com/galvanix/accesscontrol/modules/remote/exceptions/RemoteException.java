/*
 * Base for remote errors that carry a numeric code beside the message; RemoteController reads
 * getType, getException and getErrorCode to build its log entries.
 */
package com.galvanix.accesscontrol.modules.remote.exceptions;

public abstract class RemoteException extends Exception {

    private int mErrorCode = 0;

    public RemoteException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public abstract String getType();

    public abstract String getException();

    public int getErrorCode() {
        return mErrorCode;
    }
}
