package com.galvanix.accesscontrol.modules.booking.lib;

import com.galvanix.accesscontrol.api.booking.results.RequestBookingResult;

/** Callbacks of the booking channels. */
public class BookingHelper {

    /** Told of the outcome of a booking that a channel requested. */
    public interface OnResultListener {
        void onResult(RequestBookingResult result);
    }
}
