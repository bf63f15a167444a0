package com.garbezo.openitemcore.lib.coms.bluetooth.exceptions;

/**
 * A Bluetooth scan failed. The reason is RxAndroidBle's BleScanException reason, e.g. 1: Bluetooth
 * is off.
 */
public class DiscoveryException extends Exception {

    private final int mReason;

    public DiscoveryException(int reason, Throwable cause) {
        super("Bluetooth discovery failed (reason " + reason + ")", cause);
        mReason = reason;
    }

    public int getReason() {
        return mReason;
    }
}
