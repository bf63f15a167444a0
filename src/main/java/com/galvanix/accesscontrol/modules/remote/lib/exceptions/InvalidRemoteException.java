package com.galvanix.accesscontrol.modules.remote.lib.exceptions;

import com.galvanix.accesscontrol.modules.remote.exceptions.RemoteException;

/**
 * The remote's checkpoint or type has no way of being triggered.
 */
public class InvalidRemoteException extends RemoteException {

    public InvalidRemoteException() {
        super(400, "The remote can not be triggered.");
    }

    @Override
    public String getType() {
        return "InvalidRemoteException";
    }

    @Override
    public String getException() {
        return getMessage();
    }
}
