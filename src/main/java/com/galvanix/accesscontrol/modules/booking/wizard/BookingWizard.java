/*
 * Pairs a booking with the ordered steps that fill it, for BookingWizardContract to carry into
 * BookingWizardActivity. Builder holds at most one selector of each kind, and build passes them in
 * the fixed order type, date, contact, so the constructor keeps only the ones that were set. The
 * booking is parceled first and the steps after it as an array, and the Parcel constructor reads
 * them back in that order.
 */
package com.galvanix.accesscontrol.modules.booking.wizard;

import android.os.Parcel;
import android.os.Parcelable;

import com.galvanix.accesscontrol.lib.contacts.Contact;
import com.galvanix.accesscontrol.modules.booking.lib.Booking;
import com.galvanix.accesscontrol.modules.booking.wizard.date.SingleDateSelector;
import com.galvanix.accesscontrol.modules.booking.wizard.type.SymptomSelector;

import java.util.ArrayList;
import java.util.List;

/** A booking and the steps that fill it (type, date, then the visitors), handed to BookingWizardContract. */
public class BookingWizard implements Parcelable {

    private final Booking mBooking;
    /**
     * The list order is the order the steps run in.
     */
    private final List<ISelector<?>> mSteps = new ArrayList<>();

    private BookingWizard(Booking booking, ISelector<?>... steps) {
        mBooking = booking;
        for (ISelector<?> step : steps) {
            // Unset selectors arrive as null and are skipped, so a builder given only a date and a
            // contact selector yields two steps.
            if (step != null) {
                mSteps.add(step);
            }
        }
    }

    protected BookingWizard(Parcel in) {
        mBooking = in.readParcelable(Booking.class.getClassLoader());
        // Each element came from mSteps, so each casts back to ISelector.
        for (Parcelable step : in.readParcelableArray(ISelector.class.getClassLoader())) {
            mSteps.add((ISelector<?>) step);
        }
    }

    public Booking getBooking() {
        return mBooking;
    }

    public List<ISelector<?>> getSteps() {
        return mSteps;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mBooking, flags);
        // Written as an array because writeParcelableArray takes one; the Parcel constructor reads
        // it back with readParcelableArray.
        dest.writeParcelableArray(mSteps.toArray(new ISelector<?>[0]), flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BookingWizard> CREATOR = new Creator<BookingWizard>() {
        @Override
        public BookingWizard createFromParcel(Parcel in) {
            return new BookingWizard(in);
        }

        @Override
        public BookingWizard[] newArray(int size) {
            return new BookingWizard[size];
        }
    };

    public static class Builder {
        private final Booking mBooking;
        private SymptomSelector mSymptomSelector;
        private SingleDateSelector mDateSelector;
        private ISelector<Contact> mContactSelector;

        public Builder(Booking booking) {
            mBooking = booking;
        }

        public Builder addSymptomSelector(SymptomSelector selector) {
            // Each add replaces any earlier selector of the same kind, so a wizard has at most one
            // step of each.
            mSymptomSelector = selector;
            return this;
        }

        public Builder addDateSelector(SingleDateSelector selector) {
            mDateSelector = selector;
            return this;
        }

        public Builder addContactSelector(ISelector<Contact> selector) {
            mContactSelector = selector;
            return this;
        }

        /** The steps run in this order whatever the order they were added in: the visitors' pick ends the wizard. */
        public BookingWizard build() {
            return new BookingWizard(mBooking, mSymptomSelector, mDateSelector, mContactSelector);
        }
    }
}
