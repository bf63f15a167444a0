/*
 * A RemoteException with code 404 for a scanned barcode the server does not know; getException
 * repeats the message, which ends with the barcode.
 */
package com.galvanix.accesscontrol.modules.remote.lib.exceptions.barcode;

import com.galvanix.accesscontrol.modules.remote.exceptions.RemoteException;

/**
 * The server doesn't know the scanned access point.
 */
public class UnknownBarcodeException extends RemoteException {

    public UnknownBarcodeException(String barcode) {
        super(404, "Barcode not recognised: " + barcode);
    }

    @Override
    public String getType() {
        return "UnknownBarcodeException";
    }

    @Override
    public String getException() {
        return getMessage();
    }
}
