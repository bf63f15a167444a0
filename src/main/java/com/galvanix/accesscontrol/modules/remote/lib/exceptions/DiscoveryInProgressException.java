/*
 * Conflict error with code 409, the same code as RemoteConcurrencyException. getType is a fixed
 * string equal to the class name, and getException repeats the fixed message.
 */
package com.galvanix.accesscontrol.modules.remote.lib.exceptions;

import com.galvanix.accesscontrol.modules.remote.exceptions.RemoteException;

/**
 * RemoteController.Discover was called before the last discovery was stopped.
 */
public class DiscoveryInProgressException extends RemoteException {

    public DiscoveryInProgressException() {
        super(409, "A Bluetooth discovery is already running.");
    }

    @Override
    public String getType() {
        return "DiscoveryInProgressException";
    }

    @Override
    public String getException() {
        return getMessage();
    }
}
