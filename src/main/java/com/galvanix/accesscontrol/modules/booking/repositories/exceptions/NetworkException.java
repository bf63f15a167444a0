package com.galvanix.accesscontrol.modules.booking.repositories.exceptions;

/** The server could not be reached. */
public class NetworkException extends Exception {
    public NetworkException(String message) {
        super(message);
    }
}
