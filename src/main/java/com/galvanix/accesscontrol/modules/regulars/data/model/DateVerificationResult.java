package com.galvanix.accesscontrol.modules.regulars.data.model;

/** Whether a schedule's date range is allowed; when not, the exception says why. */
public class DateVerificationResult {

    private final Exception mException;

    public DateVerificationResult() {
        this(null);
    }

    public DateVerificationResult(Exception exception) {
        mException = exception;
    }

    public boolean isValid() {
        return mException == null;
    }

    public Exception getException() {
        return mException;
    }
}
