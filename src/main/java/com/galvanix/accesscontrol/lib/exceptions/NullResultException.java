package com.galvanix.accesscontrol.lib.exceptions;

/**
 * A request came back without a result.
 */
public class NullResultException extends Exception {

    public NullResultException() {
        super("The server returned no result.");
    }
}
