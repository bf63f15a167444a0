package com.garbezo.openitemcore.lib.coms.biometrics.facial;

/**
 * The outcome of one facial enrolment or verification: its code, the tag of the image source it
 * used, the face image (Base64), the distance between the faces compared and the failure, if any.
 */
public class BiometricFacialResult {

    public enum ResultCode {
        NOT_ENROLLED,
        ENROLLMENT_SUCCESSFUL,
        VERIFICATION_SUCCESSFUL,
        FAILED,
        CANCELLED,
        TIMEOUT
    }

    private final ResultCode mResultCode;
    private final String mTAG;
    private final String mResult;
    private final float mDistance;
    private final Throwable mException;

    public BiometricFacialResult(ResultCode resultCode, String tag, String result, float distance, Throwable exception) {
        mResultCode = resultCode;
        mTAG = tag;
        mResult = result;
        mDistance = distance;
        mException = exception;
    }

    public ResultCode getResultCode() {
        return mResultCode;
    }

    public String getTAG() {
        return mTAG;
    }

    /** The face image, Base64. */
    public String getResult() {
        return mResult;
    }

    public float getDistance() {
        return mDistance;
    }

    public Throwable getException() {
        return mException;
    }
}
