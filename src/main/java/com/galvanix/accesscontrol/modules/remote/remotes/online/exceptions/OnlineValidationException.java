package com.galvanix.accesscontrol.modules.remote.remotes.online.exceptions;

import com.galvanix.accesscontrol.modules.remote.exceptions.RemoteException;

/**
 * The server answered an online trigger with a code other than 200; the message is the server's.
 */
public class OnlineValidationException extends RemoteException {

    public OnlineValidationException(int code, String message) {
        super(code, message);
    }

    @Override
    public String getType() {
        return "OnlineValidationException";
    }

    @Override
    public String getException() {
        return getMessage();
    }
}
