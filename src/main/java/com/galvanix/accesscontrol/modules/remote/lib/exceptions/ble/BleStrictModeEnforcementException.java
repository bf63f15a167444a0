package com.galvanix.accesscontrol.modules.remote.lib.exceptions.ble;

import com.galvanix.accesscontrol.modules.remote.exceptions.RemoteException;

/**
 * A strict checkpoint opened online without the proximity hash of a Bluetooth trigger.
 */
public class BleStrictModeEnforcementException extends RemoteException {

    public BleStrictModeEnforcementException() {
        super(403, "This access point must be opened in Bluetooth range.");
    }

    @Override
    public String getType() {
        return "BleStrictModeEnforcementException";
    }

    @Override
    public String getException() {
        return getMessage();
    }
}
