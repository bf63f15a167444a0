package com.galvanix.accesscontrol.lib.exceptions;

/**
 * The server failed to answer a request properly.
 */
public class InternalServerException extends Exception {

    public InternalServerException(String message) {
        super(message);
    }
}
