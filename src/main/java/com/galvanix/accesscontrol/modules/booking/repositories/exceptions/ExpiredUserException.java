package com.galvanix.accesscontrol.modules.booking.repositories.exceptions;

/** The server refused the request because the user's access has expired; the message is its text. */
public class ExpiredUserException extends Exception {
    public ExpiredUserException(String message) {
        super(message);
    }
}
