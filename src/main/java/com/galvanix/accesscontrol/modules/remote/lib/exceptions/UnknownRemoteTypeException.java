/*
 * A RemoteException with code 400 for a remote type that nothing handles; getException returns the
 * same text as the message.
 */
package com.galvanix.accesscontrol.modules.remote.lib.exceptions;

import com.galvanix.accesscontrol.modules.remote.exceptions.RemoteException;

/**
 * A stored checkpoint whose type no remote handles.
 */
public class UnknownRemoteTypeException extends RemoteException {

    public UnknownRemoteTypeException(String remote) {
        // A null remote still concatenates, giving "Unknown remote type: null".
        super(400, "Unknown remote type: " + remote);
    }

    @Override
    public String getType() {
        return "UnknownRemoteTypeException";
    }

    @Override
    public String getException() {
        return getMessage();
    }
}
