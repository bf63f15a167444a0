package com.galvanix.accesscontrol.modules.remote.lib.repositories;

/**
 * What one exchange with a Bluetooth access point gave: its answer to the trigger request (the
 * proximity hash, which proves to the server that the phone was in range), the signal, how long it
 * took, and the error when it failed.
 */
public class BleTriggerResult {

    private final String mRequest;
    private final int mRSSI;
    private final long mEventDuration;
    private final Throwable mError;

    public BleTriggerResult(String request, int rssi, long eventDuration, Throwable error) {
        mRequest = request;
        mRSSI = rssi;
        mEventDuration = eventDuration;
        mError = error;
    }

    public String getRequest() {
        return mRequest;
    }

    public int getRSSI() {
        return mRSSI;
    }

    public long getEventDuration() {
        return mEventDuration;
    }

    public Throwable getError() {
        return mError;
    }

    @Override
    public String toString() {
        return "BleTriggerResult{request=" + mRequest + ", rssi=" + mRSSI + ", duration=" + mEventDuration + " ms, error=" + mError + "}";
    }
}
