package com.galvanix.accesscontrol.modules.booking.model;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galvanix.accesscontrol.api.booking.RequestBooking;
import com.galvanix.accesscontrol.api.booking.results.RequestBookingResult;
import com.galvanix.accesscontrol.modules.booking.lib.Booking;
import com.galvanix.accesscontrol.modules.booking.repositories.BookingRepository;
import com.galvanix.accesscontrol.utils.Event;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/** The quick invites of the Bookings screen: requests a booking and tells its result once. */
public class BookingViewModel extends ViewModel {

    public final CompositeDisposable disposables = new CompositeDisposable();
    public final MutableLiveData<Event<RequestBookingResult>> onVisitorBooking = new MutableLiveData<>();

    /** The booking with the server's PIN and message; the result, or the error, arrives on the main thread. */
    public Single<RequestBookingResult> requestBooking(Booking booking) {
        return new BookingRepository(new RequestBooking()).requestBooking(booking)
                .firstOrError()
                .map(booked -> new RequestBookingResult(booked, null))
                .observeOn(AndroidSchedulers.mainThread());
    }

    public void onBooking(RequestBookingResult result) {
        onVisitorBooking.setValue(new Event<>(result));
    }

    @Override
    protected void onCleared() {
        disposables.clear();
    }
}
