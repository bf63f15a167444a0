/*
 * A wizard step that lets the user pick the booking's start day on a DatePicker bounded from now
 * to a set span ahead. It stores that day, passed through DateHelper.setTimeToMidnight, in the
 * shared booking and advances the wizard. The span, an amount and a TimeUnit, is the step's only
 * state. It is written to the parcel as an int and the unit's enum name, read back in that order
 * by CREATOR, and copied into each fragment that getFragment creates.
 */
package com.galvanix.accesscontrol.modules.booking.wizard.date;

import android.os.Bundle;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.booking.wizard.BookingWizardActivity;
import com.galvanix.accesscontrol.modules.booking.wizard.BookingWizardViewModel;
import com.galvanix.accesscontrol.modules.booking.wizard.ISelector;
import com.galvanix.openitemsdk.helpers.DateHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/** Wizard step: the day the booking starts, from today to the given time ahead. */
public class SingleDateSelector extends Fragment implements ISelector<Date> {

    private final int mAmount;
    private final TimeUnit mUnit;

    /**
     * With a span of zero, the latest date is now, so only today can be picked.
     */
    public SingleDateSelector() {
        this(0, TimeUnit.DAYS);
    }

    public SingleDateSelector(int amount, TimeUnit unit) {
        mAmount = amount;
        mUnit = unit;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BookingWizardViewModel viewModel = new ViewModelProvider(requireActivity()).get(BookingWizardViewModel.class);
        LinearLayout page = BookingWizardActivity.page(inflater.getContext(), R.string.wizard_date_title);
        DatePicker picker = new DatePicker(inflater.getContext());
        picker.setId(R.id.wizard_date);
        long now = System.currentTimeMillis();
        // Example: amount 14 with DAYS gives a maximum of now plus 1,209,600,000 ms, which is two
        // weeks ahead.
        picker.setMaxDate(now + mUnit.toMillis(mAmount));
        // The earliest date is set one second before now, so the current day itself stays
        // selectable.
        picker.setMinDate(now - 1000);
        Button next = new Button(inflater.getContext());
        next.setId(R.id.wizard_next);
        next.setText(R.string.wizard_next);
        next.setOnClickListener(view -> {
            // Starts from the current time; only year, month and day are replaced from the picker,
            // and the result then goes through setTimeToMidnight.
            Calendar day = Calendar.getInstance();
            day.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
            viewModel.setBookingStartDate(DateHelper.setTimeToMidnight(day.getTime()));
            viewModel.next();
        });
        page.addView(picker);
        page.addView(next);
        return page;
    }

    @Override
    public String getID() {
        return "SingleDateSelector";
    }

    @Override
    public Fragment getFragment() {
        return new SingleDateSelector(mAmount, mUnit);
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        // The order matters: CREATOR reads the int first, then the unit's name, which
        // TimeUnit.valueOf turns back into the enum.
        parcel.writeInt(mAmount);
        parcel.writeString(mUnit.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SingleDateSelector> CREATOR = new Creator<SingleDateSelector>() {
        @Override
        public SingleDateSelector createFromParcel(Parcel in) {
            return new SingleDateSelector(in.readInt(), TimeUnit.valueOf(in.readString()));
        }

        @Override
        public SingleDateSelector[] newArray(int size) {
            return new SingleDateSelector[size];
        }
    };
}
