package com.garbezo.openitemcore.lib.decoders.documents.vaccines;

/**
 * Whether a document passed a check, and why not.
 */
public class ValidationResult {

    private final boolean mValid;
    private final String mMessage;

    public ValidationResult(boolean valid, String message) {
        mValid = valid;
        mMessage = message;
    }

    public boolean isValid() {
        return mValid;
    }

    public String getMessage() {
        return mMessage;
    }
}
