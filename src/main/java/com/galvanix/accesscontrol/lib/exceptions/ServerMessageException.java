package com.galvanix.accesscontrol.lib.exceptions;

/**
 * The server refused a request: its return code and its message.
 */
public class ServerMessageException extends Exception {

    private final int mCode;

    public ServerMessageException(int code, String message) {
        super(message);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
