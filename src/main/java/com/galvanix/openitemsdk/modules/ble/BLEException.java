package com.galvanix.openitemsdk.modules.ble;

/**
 * A failed exchange with a Bluetooth access point. The reason tells the failure apart, e.g. 11: the
 * access point refused the request's time (its clock and the phone's differ).
 */
public class BLEException extends Exception {

    private final int mReason;

    public BLEException(int reason, String message) {
        super(message);
        mReason = reason;
    }

    public int getReason() {
        return mReason;
    }
}
