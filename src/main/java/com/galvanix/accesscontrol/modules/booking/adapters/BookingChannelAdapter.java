/*
 * Shows booking channels as RecyclerView rows. register() stores every channel in a map keyed by
 * the canonical name of its class. It then calls the channel's own register() and adds the result
 * to the displayed list only when that result is non-null. Row count, binding and getChannels all
 * read the displayed list, while getChannel searches the full map, so a hidden channel can still
 * be fetched by its class. A click listener is attached to a row only when that row is bound, so a
 * listener set after binding reaches only rows bound later.
 */
package com.galvanix.accesscontrol.modules.booking.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.booking.channels.BookingChannel;
import com.galvanix.accesscontrol.modules.booking.lib.BookingChannelClickListener;
import com.galvanix.openitemsdk.utils.Crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookingChannelAdapter extends RecyclerView.Adapter<BookingChannel.ViewHolder> {
    /**
     * Keyed by canonical class name. Registering a second channel of the same class replaces the
     * earlier map entry, though both may remain in activeChannels.
     */
    private HashMap<String, BookingChannel> channels = new HashMap<>();
    /**
     * Holds only the channels whose register() returned non-null, in registration order. Adapter
     * positions index this list.
     */
    private ArrayList<BookingChannel> activeChannels = new ArrayList<>();
    private Activity activity;
    private BookingChannelClickListener onClickListener;

    public BookingChannelAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public BookingChannel.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        View view = layoutInflater.inflate(R.layout.booking_channel, viewGroup, false);

        return new BookingChannel.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BookingChannel.ViewHolder holder, int position) {
        BookingChannel channel = activeChannels.get(position);
        if (channel != null) {
            holder.bind(activeChannels.get(position));
            if (onClickListener != null) {
                // Exceptions from the listener are recorded and swallowed, so a failing handler
                // does not escape the click callback.
                holder.setOnClickListener((view) -> {
                    try {
                        onClickListener.onClick(channel, holder);
                    } catch(Exception ex) {
                        Crashlytics.getInstance().recordException(ex);
                    }
                });
            }
        }
    }

    public BookingChannelAdapter register(BookingChannel channel) {
        channels.put(channel.getClass().getCanonicalName(), channel);

        // The channel decides its own visibility. A null result keeps it in the map but gives it
        // no row.
        BookingChannel activeChannel = channel.register();
        if (activeChannel != null) {
            activeChannels.add(activeChannel);
        }
        return this;
    }

    @Override
    public int getItemCount() {
        return activeChannels.size();
    }

    /**
     * Returns the backing list itself rather than a copy.
     */
    public List<BookingChannel> getChannels() {
        return activeChannels;
    }

    /**
     * Searches by canonical name, so it also finds channels whose register() returned null.
     */
    public BookingChannel getChannel(Class channel) {
        return channels.get(channel.getCanonicalName());
    }

    public void setOnClickListener(final BookingChannelClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
