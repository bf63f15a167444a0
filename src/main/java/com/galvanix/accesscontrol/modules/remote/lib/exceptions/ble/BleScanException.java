/*
 * Wraps another throwable and reports its toString() as this exception's message; the wrapped
 * throwable must be non-null.
 */
package com.galvanix.accesscontrol.modules.remote.lib.exceptions.ble;

public class BleScanException extends Exception {

    private Throwable mException;
    public BleScanException(Throwable exception){
        mException = exception;
    }

    @Override
    public String getMessage() {
        return "" + mException.toString();
    }
}
