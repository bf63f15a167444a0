package com.garbezo.rosetta.lib.license.repository;

import java.io.IOException;

import io.reactivex.rxjava3.core.Single;

/**
 * Stand-in for the client of the licence server, which can't be had here: it refuses every
 * activation, so no licence is ever issued.
 */
public class LicenseRepository {

    /** The licence for this configuration, as the server issues it: here always refused. */
    public Single<byte[]> activate(String activationPin, String configPath, String encryptedData) {
        return Single.error(new IOException("The licence server refused the activation"));
    }
}
