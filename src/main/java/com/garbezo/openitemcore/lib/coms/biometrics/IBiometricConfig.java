package com.garbezo.openitemcore.lib.coms.biometrics;

/**
 * How a biometric check of a transaction is set up.
 */
public interface IBiometricConfig {

    /** Whether a person found not enrolled is enrolled there and then. */
    boolean enroll();
}
