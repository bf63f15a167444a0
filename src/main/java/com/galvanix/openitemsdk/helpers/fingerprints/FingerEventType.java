package com.galvanix.openitemsdk.helpers.fingerprints;

/**
 * The events of a fingerprint reader while a finger is checked.
 */
public enum FingerEventType {
    FINGER_VALIDATED,
    FINGER_MATCHED,
    INVALID_FINGER,
    FINGER_PROCESSING,
    NO_FINGER
}
