/*
 * Conflict error with code 409. getType returns the class name as a fixed string, and getException
 * repeats the fixed message.
 */
package com.galvanix.accesscontrol.modules.remote.lib.exceptions;

import com.galvanix.accesscontrol.modules.remote.exceptions.RemoteException;

/**
 * Another trigger holds RemoteController's lock.
 */
public class RemoteConcurrencyException extends RemoteException {

    public RemoteConcurrencyException() {
        super(409, "A remote is already being triggered.");
    }

    @Override
    public String getType() {
        return "RemoteConcurrencyException";
    }

    @Override
    public String getException() {
        return getMessage();
    }
}
