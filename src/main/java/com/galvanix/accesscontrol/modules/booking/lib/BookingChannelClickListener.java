package com.galvanix.accesscontrol.modules.booking.lib;

import com.galvanix.accesscontrol.modules.booking.channels.BookingChannel;

/** Told of a tap on a booking channel's row. */
public interface BookingChannelClickListener {
    void onClick(BookingChannel channel, BookingChannel.ViewHolder holder);
}
