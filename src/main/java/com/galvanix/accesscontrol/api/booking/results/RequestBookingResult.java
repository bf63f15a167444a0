package com.galvanix.accesscontrol.api.booking.results;

import com.galvanix.accesscontrol.modules.booking.lib.Booking;

/** The outcome of one booking request: the booking (with its PIN and message) or the exception. */
public class RequestBookingResult {

    private final Booking mBooking;
    private final Throwable mException;

    public RequestBookingResult(Booking booking, Throwable exception) {
        mBooking = booking;
        mException = exception;
    }

    public Booking getBooking() {
        return mBooking;
    }

    public Throwable getException() {
        return mException;
    }

    /** The message to share with the visitor, or the exception's text. */
    public String getMessage() {
        if (mException != null) {
            return mException.getMessage();
        }
        return mBooking == null ? null : mBooking.getMessage();
    }
}
