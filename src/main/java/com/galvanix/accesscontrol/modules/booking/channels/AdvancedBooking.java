/*
 * A channel that opens AdvancedBookingActivity and can optionally be tied to a purpose-of-visit
 * code through setPurposeOfBooking. When the code, name or description is set, it overrides the
 * default label, description and, for one code, the icon. Otherwise the defaults come from a
 * string resource and app config values. register() shows the channel when the code resolves to a
 * lookup item of type "MobileAppPreBook", or failing that when the config enables mobile advanced
 * bookings. setPurposeOfBooking must run before the adapter registers the channel for the code to
 * affect visibility.
 */
package com.galvanix.accesscontrol.modules.booking.channels;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.booking.BookingConfig;
import com.galvanix.accesscontrol.modules.booking.channels.advanced.AdvancedBookingActivity;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.LookupItemContract;
import com.galvanix.openitemsdk.repositories.LookupItemRepository;

public class AdvancedBooking extends BookingChannel {
    private String mPurposeOfVisitName;
    private String mPurposeOfVisitDescription;
    private String mPurposeOfVisitCode;

    public AdvancedBooking(final Fragment fragment) {
        super(fragment);
    }

    public void onClick(final View view, final BookingConfig config) {
        final Intent intent = new Intent(getActivity(), AdvancedBookingActivity.class);
        // The extra is added only for a non-empty code, so without one the activity receives no
        // purpose extra.
        if (!StringHelper.isNullOrEmpty(this.mPurposeOfVisitCode)) {
            intent.putExtra(AdvancedBookingActivity.EXTRA_PURPOSE_OF_VISIT_CODE, this.mPurposeOfVisitCode);
        }
        this.getActivity().startActivity(intent);
    }

    public String getLabel() {
        if (!StringHelper.isNullOrEmpty(this.mPurposeOfVisitName)) {
            return this.mPurposeOfVisitName;
        }
        return super.getLabel(R.string.btnBookingsAdvanced);
    }

    public String getDescription() {
        if (!StringHelper.isNullOrEmpty(this.mPurposeOfVisitDescription)) {
            return this.mPurposeOfVisitDescription;
        }
        return AppData.getInstance().getMobileAppAdvancedBookingsTitle();
    }

    /**
     * There are two separate ways to be shown. A code whose lookup type is "mobileappprebook"
     * returns this even when advanced bookings are off, because the type check ignores case. An
     * unknown code falls through to the config flag.
     */
    public BookingChannel register() {
        if (!StringHelper.isNullOrEmpty(this.mPurposeOfVisitCode)) {
            
            final LookupItemContract contract = LookupItemRepository.LookUpPurposeOfVisitByCode(this.mPurposeOfVisitCode);
            // Both conditions must hold: the full purpose-of-visit list is non-empty, and the
            // lookup by code found a match.
            if (LookupItemRepository.LookUpPurposeOfVisit().length != 0 && contract != null) {
                if ("MobileAppPreBook".equalsIgnoreCase(contract.realmGet$Type())) {
                    return this;
                }
            }
        }
        if (AppData.getInstance().getMobileAppMobileAdvancedBookings()) {
            return this;
        }
        return null;
    }

    public Drawable getDrawable() {
        if (!StringHelper.isNullOrEmpty(this.mPurposeOfVisitCode)) {
            // Only "ShortTermRental" gets its own icon. Every other code uses the generic advanced
            // booking icon.
            switch (this.mPurposeOfVisitCode) {
                case "ShortTermRental":
                    return super.getDrawable(R.drawable.icon_short_term_rental);
            }
        }
        return super.getDrawable(R.drawable.icon_advanced_booking);
    }

    /**
     * Returns this for chaining. Passing null or empty values makes the label, description, icon
     * and visibility checks fall back to their defaults.
     */
    public AdvancedBooking setPurposeOfBooking(final String code, final String name, final String description) {
        this.mPurposeOfVisitCode = code;
        this.mPurposeOfVisitName = name;
        this.mPurposeOfVisitDescription = description;
        return this;
    }
}
