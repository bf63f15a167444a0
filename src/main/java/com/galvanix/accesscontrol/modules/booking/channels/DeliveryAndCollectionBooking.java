/*
 * Offers delivery and collection bookings on the Bookings screen when AppData's
 * deliveries-and-collections flag is on; a click opens DeliveriesAndCollectionsActivity from the
 * fragment.
 */
package com.galvanix.accesscontrol.modules.booking.channels;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.booking.BookingConfig;
import com.galvanix.accesscontrol.modules.booking.channels.deliveries.DeliveriesAndCollectionsActivity;

/**
 * Books a delivery or collection for one day (DeliveriesAndCollectionsActivity, with no purpose of visit);
 * listed when the configuration allows deliveries and collections.
 */
public class DeliveryAndCollectionBooking extends BookingChannel {

    public DeliveryAndCollectionBooking(Fragment fragment) {
        super(fragment);
    }

    @Override
    public BookingChannel register() {
        // Reads the flag on each call, so the channel's visibility follows the current AppData.
        return AppData.getInstance().getMobileAppDeliveriesAndCollections() ? this : null;
    }

    @Override
    public void onClick(View anchor, BookingConfig config) {
        // Started from the fragment; the anchor and the BookingConfig are not used.
        fragment.startActivity(new Intent(getActivity(), DeliveriesAndCollectionsActivity.class));
    }

    @Override
    public String getLabel() {
        // The label and icon come from resources through BookingChannel's helpers, which work even
        // while the fragment is detached.
        return getLabel(R.string.deliveries_and_collections);
    }

    @Override
    public Drawable getDrawable() {
        return getDrawable(R.drawable.icon_delivery_truck);
    }
}
