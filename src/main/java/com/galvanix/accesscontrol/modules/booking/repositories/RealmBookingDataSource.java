/*
 * Keeps the Bookings screen's PINs in the default Realm. Each method opens its own Realm instance
 * and closes it when done through try-with-resources. The three writers are Completables built
 * with fromAction, so nothing happens until they are subscribed, and each then runs as one
 * transaction on the subscribing thread. isMarkedForDelete reads at once on the caller's thread;
 * FetchBookingPins uses it to copy each stored mark onto the fresh PINs before they are stored
 * again.
 */
package com.galvanix.accesscontrol.modules.booking.repositories;

import com.galvanix.openitemsdk.helpers.communication.BookingPin;

import java.util.List;

import io.reactivex.Completable;
import io.realm.Realm;

/** The PINs kept in Realm for the Bookings screen. */
public class RealmBookingDataSource {

    public Completable deleteAll() {
        return Completable.fromAction(() -> {
            try (Realm realm = Realm.getDefaultInstance()) {
                // Removes every stored BookingPin, marked or not.
                realm.executeTransaction(r -> r.where(BookingPin.class).findAll().deleteAllFromRealm());
            }
        });
    }

    public Completable store(List<BookingPin> pins) {
        return Completable.fromAction(() -> {
            try (Realm realm = Realm.getDefaultInstance()) {
                // The pins carry whatever isMarkedForDelete value they hold, so the mark copied on
                // by FetchBookingPins is written back with them.
                realm.executeTransaction(r -> r.copyToRealmOrUpdate(pins));
            }
        });
    }

    /** Marks a stored PIN as being cancelled (hidden from the lists), or clears the mark. */
    public Completable markForDelete(String bookingGuid, boolean marked) {
        return Completable.fromAction(() -> {
            try (Realm realm = Realm.getDefaultInstance()) {
                realm.executeTransaction(r -> {
                    // An unknown GUID changes nothing, and the Completable still completes
                    // normally.
                    BookingPin pin = r.where(BookingPin.class).equalTo("BookingGuid", bookingGuid).findFirst();
                    if (pin != null) {
                        pin.realmSet$isMarkedForDelete(marked);
                    }
                });
            }
        });
    }

    public boolean isMarkedForDelete(String bookingGuid) {
        try (Realm realm = Realm.getDefaultInstance()) {
            BookingPin pin = realm.where(BookingPin.class).equalTo("BookingGuid", bookingGuid).findFirst();
            // A PIN that is not stored counts as unmarked.
            return pin != null && pin.realmGet$isMarkedForDelete();
        }
    }
}
