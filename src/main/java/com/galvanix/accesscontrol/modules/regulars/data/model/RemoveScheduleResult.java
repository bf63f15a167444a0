package com.galvanix.accesscontrol.modules.regulars.data.model;

/** The removal of a visitor schedule: its guid, and the exception when it failed. */
public class RemoveScheduleResult {

    private final String mGuid;
    private final Throwable mException;

    public RemoveScheduleResult(String guid, Throwable exception) {
        mGuid = guid;
        mException = exception;
    }

    public String getGuid() {
        return mGuid;
    }

    public Throwable getException() {
        return mException;
    }
}
