/*
 * Turns a BookingWizard into the intent for BookingWizardActivity and turns the activity's answer
 * back into the filled Booking.
 */
package com.galvanix.accesscontrol.modules.booking.wizard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galvanix.accesscontrol.modules.booking.lib.Booking;

/** Runs a BookingWizard in BookingWizardActivity; answers the filled booking, or null when it was cancelled. */
public class BookingWizardContract extends ActivityResultContract<BookingWizard, Booking> {

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, BookingWizard wizard) {
        // The wizard travels parceled in EXTRA_WIZARD, which BookingWizardActivity reads in
        // onCreate.
        return new Intent(context, BookingWizardActivity.class).putExtra(BookingWizardActivity.EXTRA_WIZARD, wizard);
    }

    @Override
    public Booking parseResult(int resultCode, @Nullable Intent intent) {
        // Any code but RESULT_OK, such as RESULT_CANCELED after a back press, or a missing intent,
        // gives null.
        return resultCode == Activity.RESULT_OK && intent != null ? intent.getParcelableExtra(BookingWizardActivity.EXTRA_BOOKING) : null;
    }
}
