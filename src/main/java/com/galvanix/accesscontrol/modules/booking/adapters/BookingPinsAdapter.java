/*
 * Binds each BookingPin of live Realm results to a card showing the PIN, the contact's name or
 * number, and the start and end dates. It wires the card's cancel button to that PIN's booking
 * GUID. A cancel first marks the PIN for delete locally, then asks the server to delete it through
 * BookingRepository. Success reports null to the OnDelete listener; a failure clears the mark and
 * reports the error's message.
 */
package com.galvanix.accesscontrol.modules.booking.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.api.booking.RequestBooking;
import com.galvanix.accesscontrol.modules.booking.repositories.BookingRepository;
import com.galvanix.accesscontrol.modules.booking.repositories.RealmBookingDataSource;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.BookingPin;

import java.text.DateFormat;

import io.realm.RealmRecyclerViewAdapter;
import io.realm.RealmResults;

/** The member's PINs as cards (R.layout.booking_pin), each with a button that cancels it on the server. */
public class BookingPinsAdapter extends RealmRecyclerViewAdapter<BookingPin, BookingPinsAdapter.ViewHolder> {

    /** After a cancel: null when the server cancelled the PIN, else the reason it could not. */
    public interface OnDelete {
        void onDelete(String message);
    }

    private final Activity mActivity;
    /**
     * Optional; with none set, the outcome of a cancel is dropped.
     */
    private OnDelete mOnDelete;

    public BookingPinsAdapter(Activity activity, RealmResults<BookingPin> pins) {
        // With autoUpdate true the adapter follows changes to the results, so when the results are
        // filtered on isMarkedForDelete, marking a PIN removes its card without a manual refresh.
        super(pins, true);
        mActivity = activity;
    }

    public void setOnDelete(OnDelete onDelete) {
        mOnDelete = onDelete;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.booking_pin, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BookingPin pin = getItem(position);
        // A MEDIUM date with a SHORT time, in the default locale.
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        holder.mPin.setText(pin.realmGet$Pin());
        // Shows the contact's name when it is set, else the contact's number.
        holder.mContact.setText(StringHelper.isNullOrEmpty(pin.realmGet$ContactName()) ? pin.realmGet$ContactNumber() : pin.realmGet$ContactName());
        holder.mDates.setText(mActivity.getString(R.string.pin_dates, format.format(pin.realmGet$StartDate()), format.format(pin.realmGet$EndDate())));
        // The GUID is captured now rather than looked up by position at click time, because rows
        // shift as other PINs are hidden or removed.
        String bookingGuid = pin.realmGet$BookingGuid();
        holder.mCancel.setOnClickListener(view -> cancel(bookingGuid));
    }

    /** Hides the PIN while the server cancels it; a refusal shows it again. */
    private void cancel(String bookingGuid) {
        RealmBookingDataSource dataSource = new RealmBookingDataSource();
        // andThen calls the server only after the local mark succeeds. On an error from either
        // step, the mark is set back to false before the listener is told, so the card reappears
        // first. String.valueOf turns a null error message into the text "null", so the listener
        // still sees a failure.
        dataSource.markForDelete(bookingGuid, true)
                .andThen(new BookingRepository(new RequestBooking()).deletePin(bookingGuid))
                .subscribe(() -> onDelete(null),
                        e -> dataSource.markForDelete(bookingGuid, false).subscribe(() -> onDelete(String.valueOf(e.getMessage()))));
    }

    private void onDelete(String message) {
        if (mOnDelete != null) {
            mOnDelete.onDelete(message);
        }
    }

    /**
     * Looks up the card's views once, so that binding only sets text and listeners.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mPin;
        final TextView mContact;
        final TextView mDates;
        final View mCancel;

        ViewHolder(View view) {
            super(view);
            mPin = view.findViewById(R.id.pin_code);
            mContact = view.findViewById(R.id.pin_contact);
            mDates = view.findViewById(R.id.pin_dates);
            mCancel = view.findViewById(R.id.pin_cancel);
        }
    }
}
