/*
 * A channel visible when the app config enables contact invites. Clicking it creates a booking
 * dated now and launches a wizard with a single-contact step. The click's BookingConfig decides
 * whether a symptom step is added. When it is not, the booking type is fixed to the visitor
 * symptom. Any failure while building or launching is logged and recorded instead of thrown.
 */
package com.galvanix.accesscontrol.modules.booking.channels;

import android.graphics.drawable.Drawable;
import android.util.Log;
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
import com.galvanix.accesscontrol.modules.booking.wizard.type.SymptomSelector;
import com.galvanix.openitemsdk.utils.Crashlytics;

import java.util.Date;

public class InviteViaContact extends BookingChannel {
    private static final String TAG = "InviteViaContact";
    /**
     * Supplied by the owning fragment. The wizard's result goes to that launcher's registered
     * callback.
     */
    private ActivityResultLauncher<BookingWizard> mLauncher;

    public InviteViaContact(Fragment fragment, ActivityResultLauncher<BookingWizard> launcher) {
        super(fragment);
        mLauncher = launcher;
    }

    @Override
    public Drawable getDrawable() {
        return super.getDrawable(R.drawable.icon_addressbook);
    }

    @Override
    public String getLabel() {
        return super.getLabel(R.string.btnBookingsAddEventContactViaListText);
    }

    @Override
    public BookingChannel register() {
        if (AppData.getInstance().getMobileAppInviteContact()) {
            return this;
        }
        return null;
    }

    public Booking parse() {
        return null;
    }

    @Override
    public void onClick(final View view, final BookingConfig config) {
        try {
            final Booking booking = BookingManager.createBooking();
            // The start date is the moment of the click. No date step is added to this wizard.
            booking.setBookingStartDate(new Date());

            final BookingWizard.Builder builder = new BookingWizard.Builder(booking)
                    .addContactSelector(new SingleContactSelector());

            // For example, when shouldPromptSymptomPicker() returns false, the wizard has only the
            // contact step and the booking type is preset.
            if (config.shouldPromptSymptomPicker()) {
                builder.addSymptomSelector(new SymptomSelector());
            } else {
                booking.setBookingType(new VisitorSymptom().getSymptom());
            }

            final BookingWizard wizard = builder.build();
            mLauncher.launch(wizard);

        } catch (final Exception ex) {
            // Errors go to the log and to Crashlytics, and nothing is rethrown to the caller.
            Log.e(TAG, ex.toString());
            Crashlytics.getInstance().recordException(ex);
        }
    }
}
