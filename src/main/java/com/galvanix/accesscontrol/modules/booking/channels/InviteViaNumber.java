/*
 * A channel visible when the app config enables number invites. Clicking it creates a booking
 * dated now and launches a wizard whose contact step is an AnonymousContactSelector. The click's
 * BookingConfig decides whether a symptom step is added, and otherwise the booking is fixed to the
 * visitor symptom. setOnResultListener is overridden so that chained calls return this channel.
 */
package com.galvanix.accesscontrol.modules.booking.channels;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.booking.BookingConfig;
import com.galvanix.accesscontrol.modules.booking.lib.Booking;
import com.galvanix.accesscontrol.modules.booking.lib.BookingHelper;
import com.galvanix.accesscontrol.modules.booking.lib.BookingManager;
import com.galvanix.accesscontrol.modules.booking.lib.symptoms.VisitorSymptom;
import com.galvanix.accesscontrol.modules.booking.wizard.BookingWizard;
import com.galvanix.accesscontrol.modules.booking.wizard.contact.AnonymousContactSelector;
import com.galvanix.accesscontrol.modules.booking.wizard.type.SymptomSelector;

import java.util.Date;

public class InviteViaNumber extends BookingChannel {
    public static final String TAG = "InviteViaNumber";
    /**
     * Supplied by the owning fragment, and onClick launches through it directly, so it must be set
     * before any click.
     */
    private ActivityResultLauncher<BookingWizard> mLauncher;

    public InviteViaNumber(Fragment fragment, ActivityResultLauncher<BookingWizard> launcher) {
        super(fragment);
        mLauncher = launcher;
    }

    @Override
    public Drawable getDrawable() {
        return super.getDrawable(R.drawable.icon_enternumber);
    }

    @Override
    public String getLabel() {
        return super.getLabel(R.string.btnBookingsAddEventEnterCellNumberViaListText);
    }

    @Override
    public BookingChannel register() {
        if (AppData.getInstance().getMobileAppInviteNumber()) {
            return this;
        }
        return null;
    }

    /**
     * Delegates to the base class, then returns this so calls can be chained.
     */
    @Override
    public BookingChannel setOnResultListener(BookingHelper.OnResultListener resultListener) {
        super.setOnResultListener(resultListener);
        return this;
    }

    @Override
    public void onClick(final View view, final BookingConfig config) {
        final Booking booking = BookingManager.createBooking();
        // The start date is fixed at click time, because this wizard has no date step.
        booking.setBookingStartDate(new Date());

        final BookingWizard.Builder builder = new BookingWizard.Builder(booking)
                                                    .addContactSelector(new AnonymousContactSelector());

        // When shouldPromptSymptomPicker() is false, the wizard holds only the anonymous contact
        // step and the type is preset here instead.
        if (config.shouldPromptSymptomPicker()) {
            builder.addSymptomSelector(new SymptomSelector());
        } else {
            booking.setBookingType(new VisitorSymptom().getSymptom());
        }

        final BookingWizard wizard = builder.build();
        // The build and launch are not inside a try block, so exceptions propagate to whatever
        // called onClick.
        mLauncher.launch(wizard);

    }
}
