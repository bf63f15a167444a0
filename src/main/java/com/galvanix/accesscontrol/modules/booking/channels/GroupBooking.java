/*
 * Registers when BookingManager's maximum group size is above zero. On a click it builds a new
 * booking starting now and puts it through a BookingWizard whose contact step takes between the
 * minimum and maximum group size. It then launches the wizard through the launcher the fragment
 * supplied. Whether the wizard also asks for the booking type depends on BookingConfig.
 */
package com.galvanix.accesscontrol.modules.booking.channels;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.booking.BookingConfig;
import com.galvanix.accesscontrol.modules.booking.lib.Booking;
import com.galvanix.accesscontrol.modules.booking.lib.BookingManager;
import com.galvanix.accesscontrol.modules.booking.lib.symptoms.VisitorSymptom;
import com.galvanix.accesscontrol.modules.booking.wizard.BookingWizard;
import com.galvanix.accesscontrol.modules.booking.wizard.contact.MultipleContactSelector;
import com.galvanix.accesscontrol.modules.booking.wizard.type.SymptomSelector;

import java.util.Date;

/**
 * Invites a group picked from the contact list, starting at the click; the wizard takes between the
 * configuration's minimum and maximum group size. Listed when the configuration allows groups.
 */
public class GroupBooking extends BookingChannel {
    /**
     * Registered by the fragment, which receives the wizard's result.
     */
    private final ActivityResultLauncher<BookingWizard> mLauncher;

    public GroupBooking(Fragment fragment, ActivityResultLauncher<BookingWizard> launcher) {
        super(fragment);
        mLauncher = launcher;
    }

    @Override
    public Drawable getDrawable() {
        return super.getDrawable(R.drawable.icon_group);
    }

    @Override
    public String getLabel() {
        return super.getLabel(R.string.group_booking);
    }

    @Override
    public BookingChannel register() {
        // A maximum of zero or less hides the channel; for example, 0 means groups are off.
        return BookingManager.getMaxGroupBooking() > 0 ? this : null;
    }

    @Override
    public void onClick(View anchor, BookingConfig config) {
        // The start date is the moment of the click.
        Booking booking = BookingManager.createBooking().setBookingStartDate(new Date());
        BookingWizard.Builder builder = new BookingWizard.Builder(booking)
                .addContactSelector(new MultipleContactSelector(BookingManager.getMinGroupBooking(), BookingManager.getMaxGroupBooking()));
        // With the prompt on, the type is picked in the wizard; otherwise it is set here to the
        // visitor type.
        if (config.shouldPromptSymptomPicker()) {
            builder.addSymptomSelector(new SymptomSelector());
        } else {
            booking.setBookingType(new VisitorSymptom().getSymptom());
        }
        // The built wizard is passed as the launcher's input, and the result comes back to the
        // fragment's callback.
        mLauncher.launch(builder.build());
    }
}
