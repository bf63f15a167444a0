package com.galvanix.accesscontrol.modules.remote.lib.exceptions.barcode;

import com.galvanix.accesscontrol.modules.remote.exceptions.RemoteException;

/**
 * A scanned code that is neither an access point nor an authentication code.
 */
public class UnknownRemoteBarcodeException extends RemoteException {

    public UnknownRemoteBarcodeException(String barcode) {
        super(400, "Unknown barcode: " + barcode);
    }

    @Override
    public String getType() {
        return "UnknownRemoteBarcodeException";
    }

    @Override
    public String getException() {
        return getMessage();
    }
}
