/*
 * A channel shown when the app config enables future invites. Clicking it builds a booking preset
 * to the visitor symptom type. It then launches a wizard with symptom, date and single-contact
 * steps through the launcher supplied by the fragment. The wizard's result goes to whatever
 * callback that launcher was registered with.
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
import com.galvanix.accesscontrol.modules.booking.lib.BookingManager;
import com.galvanix.accesscontrol.modules.booking.lib.symptoms.VisitorSymptom;
import com.galvanix.accesscontrol.modules.booking.wizard.BookingWizard;
import com.galvanix.accesscontrol.modules.booking.wizard.contact.SingleContactSelector;
import com.galvanix.accesscontrol.modules.booking.wizard.date.SingleDateSelector;
import com.galvanix.accesscontrol.modules.booking.wizard.type.SymptomSelector;

import java.util.concurrent.TimeUnit;

public class FutureBooking extends BookingChannel {
    /**
     * Supplied by the owning fragment and used directly in onClick, so it must be non-null by the
     * time a row is clicked.
     */
    private ActivityResultLauncher<BookingWizard> mLauncher;

    public FutureBooking(Fragment fragment, ActivityResultLauncher<BookingWizard> launcher) {
        super(fragment);
        mLauncher = launcher;
    }

    @Override
    public Drawable getDrawable() {
        return super.getDrawable(R.drawable.icon_calender);
    }

    @Override
    public String getLabel() {
        return super.getLabel(R.string.btnBookingsAddFutureBookingViaContactList);
    }

    @Override
    public BookingChannel register() {
        if (AppData.getInstance().getMobileAppInviteFuture()) {
            return this;
        }
        return null;
    }

    @Override
    public void onClick(final View view, final BookingConfig config) {
        // The type is set before the wizard runs, even though a symptom step is also added, so the
        // booking already carries a type when the wizard opens.
        final Booking booking = BookingManager.createBooking()
                                .setBookingType(new VisitorSymptom().getSymptom());

        final BookingWizard wizard = new BookingWizard.Builder(booking)
                .addSymptomSelector(new SymptomSelector())
                .addDateSelector(new SingleDateSelector(30, TimeUnit.DAYS))
                .addContactSelector(new SingleContactSelector())
                .build();

        mLauncher.launch(wizard);
    }
}
