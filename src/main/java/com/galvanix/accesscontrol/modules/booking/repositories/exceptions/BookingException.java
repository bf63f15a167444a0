package com.galvanix.accesscontrol.modules.booking.repositories.exceptions;

/** The server refused a booking request; the message is its reason. */
public class BookingException extends Exception {
    public BookingException(String message) {
        super(message);
    }
}
