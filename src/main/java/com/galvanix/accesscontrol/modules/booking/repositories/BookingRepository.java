package com.galvanix.accesscontrol.modules.booking.repositories;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.galvanix.accesscontrol.api.booking.RequestBooking;
import com.galvanix.accesscontrol.modules.booking.lib.Booking;
import com.galvanix.accesscontrol.modules.booking.repositories.exceptions.BookingException;
import com.galvanix.accesscontrol.modules.booking.repositories.exceptions.ExpiredUserException;
import com.galvanix.accesscontrol.modules.booking.repositories.exceptions.NetworkException;
import com.galvanix.openitemsdk.helpers.communication.BookingPin;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * Bookings and their PINs between the server and Realm. The server's refusals become
 * BookingException, ExpiredUserException (return code 403) or NetworkException (no answer); a
 * timeout stays Volley's TimeoutError. Results arrive on the main thread.
 */
public class BookingRepository {

    /** The return code of a user whose access has expired. */
    public static final int c_ExpiredUser = 403;

    private final RequestBooking mRequest;

    public BookingRepository(RequestBooking request) {
        mRequest = request;
    }

    /** The exception for a failed answer, or null when the server accepted the call. */
    static Throwable getException(HttpResponseResult result) {
        if (result.Error instanceof TimeoutError) {
            return result.Error;
        }
        if (result.Error instanceof VolleyError && ((VolleyError) result.Error).networkResponse == null) {
            return new NetworkException("Unable to reach the server: " + result.Error);
        }
        if (result.getReturnCode() == c_ExpiredUser) {
            return new ExpiredUserException(result.getMessage());
        }
        if (result.Error != null || result.getReturnCode() != 200) {
            return new BookingException(result.getMessage());
        }
        return null;
    }

    /** Requests the booking and answers it with the PIN and message that the server gave. */
    public Observable<Booking> requestBooking(Booking booking) {
        return Single.defer(() -> mRequest.requestBooking(booking))
                .flatMapObservable(result -> {
                    Throwable error = getException(result);
                    if (error != null) {
                        return Observable.error(error);
                    }
                    booking.setResult(result.JSONObjectResult.optString("Pin"), result.JSONObjectResult.optString("Message"));
                    return Observable.just(booking);
                });
    }

    /**
     * The member's PINs of those booking types. A PIN whose cancel is still on its way keeps its
     * mark, so it stays hidden.
     */
    public Single<List<BookingPin>> FetchBookingPins(RealmBookingDataSource dataSource, String memberNumber, String bookingTypes) {
        return mRequest.getBookingPins(memberNumber, bookingTypes)
                .flatMap(result -> {
                    Throwable error = getException(result);
                    if (error != null) {
                        return Single.error(error);
                    }
                    List<BookingPin> pins = new ArrayList<>();
                    JSONArray array = result.JSONArrayResult == null ? new JSONArray() : result.JSONArrayResult;
                    for (int i = 0; i < array.length(); i++) {
                        BookingPin pin = new BookingPin(array.getJSONObject(i));
                        pin.realmSet$isMarkedForDelete(dataSource.isMarkedForDelete(pin.realmGet$BookingGuid()));
                        pins.add(pin);
                    }
                    return Single.just(pins);
                });
    }

    /** Deletes the stored PINs. */
    public Completable DeletePins(RealmBookingDataSource dataSource) {
        return dataSource.deleteAll();
    }

    /** Stores the PINs. */
    public Completable UpdatePins(RealmBookingDataSource dataSource, List<BookingPin> pins) {
        return dataSource.store(pins);
    }

    /** Cancels a PIN on the server. */
    public Completable deletePin(String bookingGuid) {
        return mRequest.deleteBookingPin(bookingGuid)
                .flatMapCompletable(result -> {
                    Throwable error = getException(result);
                    return error == null ? Completable.complete() : Completable.error(error);
                });
    }
}
