/*
 * Error with code 404 whose message ends with the remote ID as given, so a null ID reads as
 * "null"; getException returns that message.
 */
package com.galvanix.accesscontrol.modules.remote.lib.exceptions;

import com.galvanix.accesscontrol.modules.remote.exceptions.RemoteException;

/**
 * No stored checkpoint has the remote's ID.
 */
public class RemoteNotFoundException extends RemoteException {

    public RemoteNotFoundException(String remoteID) {
        super(404, "Remote not found: " + remoteID);
    }

    @Override
    public String getType() {
        return "RemoteNotFoundException";
    }

    @Override
    public String getException() {
        return getMessage();
    }
}
