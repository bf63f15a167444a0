/*
 * Drives BookingRepository against the server inherited from ServerTest, with the resident's
 * contact record loaded into AppData before each test. Each request subscribes once into the
 * shared outcome slot and waits until that slot holds a value. It then clears the slot, so a
 * success value and an error land in the same place and the next request starts from null. The
 * first test checks a granted PIN and then the fetch, delete and update chain that leaves Realm
 * holding the member's PINs. The second test maps refusals, an expired contact and a stopped
 * server onto the client's exception types.
 */
package com.galvanix.accesscontrol.modules.booking.repositories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvanix.accesscontrol.ServerTest;
import com.galvanix.accesscontrol.api.booking.RequestBooking;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.lib.contacts.Contact;
import com.galvanix.accesscontrol.modules.booking.lib.Booking;
import com.galvanix.accesscontrol.modules.booking.lib.BookingManager;
import com.galvanix.accesscontrol.modules.booking.repositories.exceptions.BookingException;
import com.galvanix.accesscontrol.modules.booking.repositories.exceptions.ExpiredUserException;
import com.galvanix.accesscontrol.modules.booking.repositories.exceptions.NetworkException;
import com.galvanix.openitemsdk.helpers.communication.BookingPin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class BookingRepositoryTest extends ServerTest {

    private final BookingRepository repository = new BookingRepository(new RequestBooking());
    /**
     * Holds either the emitted value or the Throwable from the error callback, which is why it is
     * typed Object; request resets it to null after each read.
     */
    private final AtomicReference<Object> outcome = new AtomicReference<>();

    @Before
    public void configure() {
        // Parses the record that contactOf returns for RESIDENT_TOKEN, so member number and expiry
        // come from the server's data.
        AppData.getInstance().parse(server.contactOf(RESIDENT_TOKEN));
    }

    /**
     * The numbers append the index to a fixed prefix, so eleven visitors get indexes 0 to 10 and
     * the last number is one digit longer than the rest.
     */
    private Booking booking(int visitors) {
        Booking booking = BookingManager.createBooking().setBookingType("Visitor");
        for (int i = 0; i < visitors; i++) {
            booking.addContact(new Contact().setContactName("Visitor " + i).setContactNumber("+2782000000" + i));
        }
        return booking;
    }

    /**
     * Blocks until the single subscription succeeds or fails and returns whichever came; callers
     * tell them apart with instanceof or a cast. getAndSet(null) stops a later request in the same
     * test from seeing the old value.
     */
    private Object request(Booking booking) {
        repository.requestBooking(booking).subscribe(outcome::set, outcome::set);
        await(() -> outcome.get() != null);
        return outcome.getAndSet(null);
    }

    @Test
    public void aBookingAnswersItsPinAndTheRefreshStoresTheMembersCurrentPins() {
        Booking booking = (Booking) request(booking(1));
        assertTrue(booking.getPin().matches("\\d{6}"));
        assertTrue(booking.getMessage().contains("Your PIN is " + booking.getPin()));

        // As the Bookings screen refreshes: fetch, then replace the stored PINs.
        RealmBookingDataSource dataSource = new RealmBookingDataSource();
        // The delete runs only after the fetch emits, and the update only after the delete
        // completes, so a failed fetch leaves the stored PINs untouched.
        repository.FetchBookingPins(dataSource, AppData.getInstance().getMemberNumber(), BookingManager.getBookingTypes())
                .flatMapCompletable(pins -> repository.DeletePins(dataSource).andThen(repository.UpdatePins(dataSource, pins)))
                .subscribe(() -> outcome.set("done"), outcome::set);
        await(() -> outcome.get() != null);
        assertEquals("done", outcome.get());
        List<String> stored = new ArrayList<>();
        // Opens a fresh default Realm, closed by the try, to read what UpdatePins committed.
        try (Realm realm = Realm.getDefaultInstance()) {
            for (BookingPin pin : realm.where(BookingPin.class).findAll()) {
                stored.add(pin.realmGet$Pin());
            }
        }
        // The seeded visitor and contractor PINs and the new one; not the expired seed PIN.
        assertEquals(3, stored.size());
        assertTrue(stored.contains(booking.getPin()) && stored.contains("482913") && stored.contains("907145"));
    }

    @Test
    public void refusalsBecomeTheClientsExceptions() throws Exception {
        // Eleven contacts exceeds the group range named in the server's message, so the refusal
        // arrives as a BookingException carrying that text.
        Object group = request(booking(11));
        assertTrue(group instanceof BookingException);
        assertEquals("A group booking must have between 2 and 10 visitors.", ((Throwable) group).getMessage());

        // This changes the server's copy of the record, not AppData, so the next request is
        // refused as expired.
        server.contactOf(RESIDENT_TOKEN).put("ExpiryDate", "2020-01-31T00:00:00");
        assertTrue(request(booking(1)) instanceof ExpiredUserException);

        // Runs last because no later request in the test could reach the stopped server; the
        // failed connection surfaces as NetworkException.
        server.stop();
        assertTrue(request(booking(1)) instanceof NetworkException);
    }
}
