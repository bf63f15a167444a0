/*
 * A RemoteException with code 400 and a fixed message for a remote that has no ID; getType names
 * the class and getException repeats the message.
 */
package com.galvanix.accesscontrol.modules.remote.lib.exceptions;

import com.galvanix.accesscontrol.modules.remote.exceptions.RemoteException;

/**
 * A remote without an ID can't be triggered.
 */
public class UnspecifiedRemoteIDException extends RemoteException {

    public UnspecifiedRemoteIDException() {
        super(400, "The remote has no ID.");
    }

    @Override
    public String getType() {
        return "UnspecifiedRemoteIDException";
    }

    @Override
    public String getException() {
        return getMessage();
    }
}
