package com.galvanix.accesscontrol.modules.regulars.data.model;

/** The save of a regular visitor: the visitor, its number and the server's message, or the exception. */
public class UpdateRegularResult {

    private String mVisitorGuid;
    private String mContactNumber;
    private String mMessage;
    private Throwable mException;

    public UpdateRegularResult(String visitorGuid, String contactNumber, String message) {
        mVisitorGuid = visitorGuid;
        mContactNumber = contactNumber;
        mMessage = message;
    }

    public UpdateRegularResult(Throwable exception) {
        mException = exception;
    }

    public String getVisitorGuid() {
        return mVisitorGuid;
    }

    public String getContactNumber() {
        return mContactNumber;
    }

    public String getMessage() {
        return mMessage;
    }

    public Throwable getException() {
        return mException;
    }
}
