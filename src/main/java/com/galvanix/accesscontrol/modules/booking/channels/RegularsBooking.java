/*
 * Shows the regulars row, with a description, when AppData's regulars flag is on; a click starts
 * RegularsActivity.
 */
package com.galvanix.accesscontrol.modules.booking.channels;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.booking.BookingConfig;
import com.galvanix.accesscontrol.modules.regulars.RegularsActivity;

/** Opens the regular visitors (RegularsActivity); shown when the configuration allows regulars. */
public class RegularsBooking extends BookingChannel {

    public RegularsBooking(Fragment fragment) {
        super(fragment);
    }

    @Override
    public BookingChannel register() {
        // Read on each call, so a change to AppData shows or hides the row the next time the
        // channels register.
        return AppData.getInstance().getMobileAppRegulars() ? this : null;
    }

    @Override
    public void onClick(View anchor, BookingConfig config) {
        // Started from the activity; the anchor and the config are not used.
        getActivity().startActivity(new Intent(getActivity(), RegularsActivity.class));
    }

    @Override
    public String getLabel() {
        return getLabel(R.string.btnBookingsRegulars);
    }

    @Override
    public String getDescription() {
        // Reuses getLabel(int), which resolves any string resource, not only labels.
        return getLabel(R.string.regulars_description);
    }

    @Override
    public Drawable getDrawable() {
        return getDrawable(R.drawable.icon_regulars);
    }
}
