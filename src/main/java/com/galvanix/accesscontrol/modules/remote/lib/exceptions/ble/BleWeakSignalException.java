/*
 * A RemoteException with code 400 for a signal under its threshold; the message carries both
 * numbers.
 */
package com.galvanix.accesscontrol.modules.remote.lib.exceptions.ble;

import com.galvanix.accesscontrol.modules.remote.exceptions.RemoteException;

/**
 * The access point's signal is below its threshold.
 */
public class BleWeakSignalException extends RemoteException {

    public BleWeakSignalException(int threshold, int signal) {
        // With threshold -70 and signal -85 the message reads "Signal too weak: -85 (needs -70)";
        // the constructor takes the threshold first.
        super(400, "Signal too weak: " + signal + " (needs " + threshold + ")");
    }

    @Override
    public String getType() {
        return "BleWeakSignalException";
    }

    @Override
    public String getException() {
        return getMessage();
    }
}
