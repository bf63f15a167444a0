package com.galvanix.accesscontrol.lib.exceptions;

/**
 * The server requires a newer version of the app.
 */
public class VersionException extends Exception {

    public VersionException(String message) {
        super(message);
    }
}
