package com.galvanix.accesscontrol.modules.remote.lib.exceptions;

import com.galvanix.accesscontrol.modules.remote.exceptions.RemoteException;

/**
 * The server failed with a code the app doesn't know.
 */
public class UnknownServerException extends RemoteException {

    public UnknownServerException() {
        super(500, "Unknown server error.");
    }

    @Override
    public String getType() {
        return "UnknownServerException";
    }

    @Override
    public String getException() {
        return getMessage();
    }
}
