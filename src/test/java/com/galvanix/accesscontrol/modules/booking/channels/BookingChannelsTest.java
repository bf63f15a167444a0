/*
 * Exercises the booking channels outside MainActivity. setUp loads the resident's contact into
 * AppData, refreshes lookup items and residences from the StandInServer, registers the test
 * contacts provider and hosts an empty Fragment in a bare AppCompatActivity, which
 * BookingManager.init then receives. Each test calls a channel's onClick with a BookingConfig,
 * builds the activity it started from the host's next started intent, plays the form and picker,
 * and checks the shared message, the alerts and what the server stored, read back through
 * RequestBooking. RxJavaPlugins is reset after every test because one test replaces the
 * computation scheduler with a TestScheduler.
 */
package com.galvanix.accesscontrol.modules.booking.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.ServerTest;
import com.galvanix.accesscontrol.api.booking.RequestBooking;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.lib.ResidenceManager;
import com.galvanix.accesscontrol.lib.sharing.ShareManager;
import com.galvanix.accesscontrol.lib.ui.dialog.ActionDialog;
import com.galvanix.accesscontrol.modules.booking.BookingConfig;
import com.galvanix.accesscontrol.modules.booking.adapters.BookingChannelAdapter;
import com.galvanix.accesscontrol.modules.booking.channels.advanced.AdvancedBookingActivity;
import com.galvanix.accesscontrol.modules.booking.channels.deliveries.DeliveriesAndCollectionsActivity;
import com.galvanix.accesscontrol.modules.booking.lib.BookingManager;
import com.galvanix.accesscontrol.modules.booking.wizard.contact.SingleContactPickerContractTest;
import com.galvanix.openitemsdk.helpers.communication.LookupItemContract;
import com.galvanix.openitemsdk.repositories.LookupItemRepository;
import com.garbezo.contactpicker.contact.Contact;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** The purpose-of-visit and advanced-booking channels, from the Bookings screen's click to the server. */
@RunWith(RobolectricTestRunner.class)
public class BookingChannelsTest extends ServerTest {

    /**
     * The activity the channels start from; its next started intent is the screen each test
     * builds.
     */
    private AppCompatActivity host;
    /**
     * Empty fragment handed to each channel, attached under the tag "bookings" so it has a host.
     */
    private Fragment fragment;

    @Before
    public void setUp() {
        // Parses the resident's contact record from the server's data straight into AppData, the
        // configuration the channels read.
        AppData.getInstance().parse(server.contactOf(RESIDENT_TOKEN));
        AtomicReference<Object> done = new AtomicReference<>();
        // Both refreshes run in sequence; done receives "done" on completion or the Throwable on
        // error, so the assertion below shows which failed.
        LookupItemRepository.refresh().andThen(ResidenceManager.refresh()).subscribe(() -> done.set("done"), done::set);
        await(() -> done.get() != null);
        assertEquals("done", done.get());
        Robolectric.buildContentProvider(SingleContactPickerContractTest.Contacts.class).create(ContactsContract.AUTHORITY);
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        fragment = new Fragment();
        // commitNow attaches the fragment at once, so a channel finds its activity on the first
        // click.
        host.getSupportFragmentManager().beginTransaction().add(fragment, "bookings").commitNow();
        // As the Bookings screen does before its channels open.
        BookingManager.init(host);
    }

    @After
    public void resetSchedulers() {
        // Puts back the default schedulers after the timeout test's TestScheduler handler, so
        // later tests get real computation timing.
        RxJavaPlugins.reset();
    }

    /** The PIN as the server stored it for the member. */
    private JSONObject storedPin(String pin, String bookingType) throws Exception {
        AtomicReference<JSONArray> pins = new AtomicReference<>();
        // Asks the server for the PINs of one booking type for member M1001, the resident's member
        // number that MainActivityTest checks.
        new RequestBooking().getBookingPins("M1001", bookingType).subscribe(result -> pins.set(result.JSONArrayResult));
        await(() -> pins.get() != null);
        for (int i = 0; i < pins.get().length(); i++) {
            if (pins.get().getJSONObject(i).getString("Pin").equals(pin)) {
                return pins.get().getJSONObject(i);
            }
        }
        // Null when no PIN of that type matches, which makes the caller's getString throw.
        return null;
    }

    private AdvancedBookingActivity openAdvancedBooking(AdvancedBooking channel) {
        // The click gets a null view and a config built from the current AppData.
        channel.onClick(null, new BookingConfig(AppData.getInstance()));
        // The intent the channel started on the host becomes the AdvancedBookingActivity to build
        // and start.
        return Robolectric.buildActivity(AdvancedBookingActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /** Done, then the phone's picker answers Sipho Dlamini's phone row. */
    private void bookSipho(AdvancedBookingActivity screen) {
        screen.findViewById(R.id.done).performClick();
        // Done must start a picker for a result, and the ACTION_PICK check confirms it is the
        // phone's picker.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answered with Data row 2 of the test provider, the same contact as in the other booking
        // tests.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, 2)));
    }

    /** The messages of the alerts shown so far (the progress dialog's too). */
    private static List<String> alerts() {
        List<String> messages = new ArrayList<>();
        // ShadowDialog keeps every dialog shown since the test began, so older messages stay in
        // the list.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                // String.valueOf turns a dialog with no message into "null" instead of failing.
                messages.add(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
            }
        }
        return messages;
    }

    @Test
    public void purposeOfVisitAndAdvancedBookingChannelsRegisterFromTheServersLookupsAndConfiguration() throws Exception {
        // As the Bookings screen registers them: one channel a purpose of visit, then the general one.
        BookingChannelAdapter adapter = new BookingChannelAdapter(host);
        // Each purpose of visit becomes a channel: the ShortTermRental code gets the
        // AdvancedBooking form, every other code a PurposeOfVisitBooking.
        for (LookupItemContract item : LookupItemRepository.getPurposesOfVisit()) {
            // A lookup without tag info gets an empty description.
            String description = item.getTagInfo() == null ? "" : item.getTagInfo().title;
            adapter.register("ShortTermRental".equals(item.realmGet$Code())
                    ? new AdvancedBooking(fragment).setPurposeOfBooking(item.realmGet$Code(), item.realmGet$Name(), description)
                    : new PurposeOfVisitBooking(fragment).setPurposeOfBooking(item.realmGet$Code(), item.realmGet$Name(), description));
        }
        // The general AdvancedBooking, with no purpose set, is registered last.
        adapter.register(new AdvancedBooking(fragment));

        // Only the pre-book purposes; not those of the advanced form or the guard's.
        List<String> labels = new ArrayList<>();
        for (BookingChannel channel : adapter.getChannels()) {
            labels.add(channel.getLabel() + "|" + channel.getDescription());
        }
        // Each entry is label|description in registration order, four channels in all.
        assertEquals("[Package Delivery|Couriers and parcels, Taxi|Pick-ups and drop-offs, Short Term Rental|Guests staying over, "
                + "Advanced Booking|Book visitors for later days]", labels.toString());

        // With MobileAppMobileAdvancedBookings off, the general channel's register returns null
        // while one carrying the ShortTermRental purpose still registers.
        AppData.getInstance().parse(server.contactOf(RESIDENT_TOKEN).put("MobileAppMobileAdvancedBookings", false));
        assertNull(new AdvancedBooking(fragment).register());
        assertNotNull(new AdvancedBooking(fragment).setPurposeOfBooking("ShortTermRental", "Short Term Rental", "").register());
    }

    @Test
    public void aDeliveryBookingForAPurposeCodeBooksThatPurposeAfterItsDisclaimer() throws Exception {
        // Clicking a purpose-of-visit channel shows its disclaimer first, once the looper runs.
        new PurposeOfVisitBooking(fragment).setPurposeOfBooking("PackageDelivery", "Package Delivery", "")
                .onClick(null, new BookingConfig(AppData.getInstance()));
        shadowOf(Looper.getMainLooper()).idle();
        ActionDialog disclaimer = null;
        // The last ActionDialog among the host's fragments is taken as the disclaimer; with none
        // it stays null and the next line fails.
        for (Fragment shown : host.getSupportFragmentManager().getFragments()) {
            disclaimer = shown instanceof ActionDialog ? (ActionDialog) shown : disclaimer;
        }
        assertEquals("Couriers wait at the gatehouse; parcels are not taken to the door.",
                ((TextView) disclaimer.getView().findViewById(R.id.tvActionDialogMessage)).getText().toString());
        // Nothing is started until the disclaimer is accepted.
        assertNull(shadowOf(host).peekNextStartedActivity());
        disclaimer.getView().findViewById(R.id.btnActionDialogPrimaryAction).performClick();

        // Accepting starts DeliveriesAndCollectionsActivity on the host, built here from that
        // intent.
        DeliveriesAndCollectionsActivity screen = Robolectric.buildActivity(DeliveriesAndCollectionsActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("Package Delivery", ((TextView) screen.findViewById(R.id.deliveries_title)).getText().toString());
        // The booking date is set to tomorrow through the date picker's text input.
        Calendar tomorrow = pickTomorrow(screen.findViewById(R.id.deliveries_change_date));
        screen.findViewById(R.id.deliveries_book).performClick();
        // No phone picker here: the bundled picker answers.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The picker returns Contact objects under RESULT_CONTACT_DATA, here one courier with a
        // mobile number.
        Contact courier = new Contact(7, "Courier");
        courier.addPhone(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, "+27831112222");
        ArrayList<Contact> picked = new ArrayList<>();
        picked.add(courier);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("RESULT_CONTACT_DATA", picked));

        // The share sheet appears only after the server's booking reply, so the looper is driven
        // until it does.
        await(() -> screen.getSupportFragmentManager().findFragmentByTag(ShareManager.TAG) != null);
        String message = screen.getSupportFragmentManager().findFragmentByTag(ShareManager.TAG).requireArguments().getString("message");
        Matcher pin = Pattern.compile("Your PIN is (\\d{6})").matcher(message);
        assertTrue(message, pin.find());
        // A purpose-of-visit booking is stored under the Visitor type, with its code as
        // PurposeOfVisit.
        JSONObject stored = storedPin(pin.group(1), "Visitor");
        assertEquals("PackageDelivery", stored.getString("PurposeOfVisit"));
        assertEquals("+27831112222", stored.getString("ContactNumber"));
        // The start is stored as midnight of the picked day, in the yyyy-MM-ddT00:00:00 form.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd'T'00:00:00", Locale.US).format(tomorrow.getTime()), stored.getString("StartDate"));
    }

    @Test
    public void anAdvancedBookingForTwoDaysWithAPurposeAndAContactReturnsAPinAndSharesIt() throws Exception {
        // The form's remembered choices: two days from tomorrow, a contractor.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 1);
        day.set(Calendar.HOUR_OF_DAY, 8);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        // start is tomorrow at 08:00:00 and end the day after at 08:00:00.
        Date start = day.getTime();
        day.add(Calendar.DAY_OF_YEAR, 1);
        Date end = day.getTime();
        // The manager keeps the defaults as Date.toString text, which the form starts from.
        BookingManager.getInstance().setDefaultBookingStartDate(start.toString());
        BookingManager.getInstance().setDefaultBookingEndDate(end.toString());
        BookingManager.getInstance().setDefaultVisitorType("Contractor");

        // The ShortTermRental purpose gives the form the title checked next.
        AdvancedBookingActivity screen = openAdvancedBooking(new AdvancedBooking(fragment)
                .setPurposeOfBooking("ShortTermRental", "Short Term Rental", ""));
        assertEquals("Short Term Rental", ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
        bookSipho(screen);
        // Waits for the form to finish after the booking reply.
        await(screen::isFinishing);

        // Shared by the remembered method (SMS) to the visitor.
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS goes to the number as written in the contact row, spaces kept.
        assertEquals("+27 83 111 2222", sms.getData().getSchemeSpecificPart());
        Matcher pin = Pattern.compile("Your PIN is (\\d{6})").matcher(sms.getStringExtra("sms_body"));
        assertTrue(pin.find());

        JSONObject stored = storedPin(pin.group(1), "Contractor");
        SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        // The start is stored unchanged at 08:00:00.
        assertEquals(server.format(start), stored.getString("StartDate"));
        // The end keeps its day but its time becomes 23:59:00: substring(0, 11) is the yyyy-MM-ddT
        // part.
        assertEquals(server.format(end).substring(0, 11) + "23:59:00", stored.getString("EndDate"));
        assertEquals("ShortTermRental", stored.getString("PurposeOfVisit"));
        assertEquals("C100", stored.getString("CustomerID"));
        assertEquals(6, stored.getInt("TotalAdults"));
        assertEquals(4, stored.getInt("TotalMinors"));
        assertTrue(stored.getBoolean("MultiUsePin"));
        // Booking leaves the remembered visitor type as it was.
        assertEquals("Contractor", BookingManager.getInstance().getDefaultVisitorType());
    }

    /** Tomorrow, typed into the date picker that the button opens. */
    private static Calendar pickTomorrow(View button) {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // The button opens a Material date picker dialog once the looper runs.
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The header toggle switches the picker to text entry, where the date is typed in the
        // default locale's short format.
        picker.findViewById(R.id.mtrl_picker_header_toggle).performClick();
        ((TextInputLayout) picker.findViewById(R.id.mtrl_picker_text_input_date)).getEditText()
                .setText(DateFormat.getDateInstance(DateFormat.SHORT).format(tomorrow.getTime()));
        // Confirm hands the typed date back to the screen.
        picker.findViewById(R.id.confirm_button).performClick();
        return tomorrow;
    }

    @Test
    public void aSingleDayBookingEndsOnThePickedDay() throws Exception {
        // Both maximum durations are cut to one day before the form opens, so the end follows the
        // picked day.
        AppData.getInstance().parse(server.contactOf(RESIDENT_TOKEN).put("MobileAppAdvancedBookingsMaxDurationDays", 1)
                .put("MobileAppShortTermRentalMaxDurationDays", 1));
        AdvancedBookingActivity screen = openAdvancedBooking(new AdvancedBooking(fragment));
        Calendar tomorrow = pickTomorrow(screen.findViewById(R.id.datePicker));

        // The end date is kept as the view's tag and must be the picked day at 23:59.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(tomorrow.getTime()) + " 23:59",
                new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format((Date) screen.findViewById(R.id.endDate).getTag()));
    }

    @Test
    public void aGroupPickLeavesOutAContactWithoutANumberAndBooksTheOthers() throws Exception {
        // The remembered method makes Done open the multi-contact picker instead of the phone's.
        BookingManager.getInstance().setDefaultSelectContactViaMethod("Multiple Contacts");
        AdvancedBookingActivity screen = openAdvancedBooking(new AdvancedBooking(fragment).setPurposeOfBooking("ShortTermRental", "", ""));
        screen.findViewById(R.id.done).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        ArrayList<Contact> picked = new ArrayList<>();
        for (String name : new String[]{"Anna", "Nomsa", "Sipho"}) {
            // Ids count up from 0 and the middle contact gets no phone, so the numbers end in 0
            // and 2: +27825550000 and +27825550002.
            Contact contact = new Contact(picked.size(), name);
            if (!name.equals("Nomsa")) {
                contact.addPhone(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, "+2782555000" + picked.size());
            }
            picked.add(contact);
        }
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("RESULT_CONTACT_DATA", picked));

        await(screen::isFinishing);
        // The contact without a number is reported in an alert and left out of the request.
        assertTrue(alerts().contains(screen.getString(R.string.no_phone_number_message)));
        // The last request the server received is the booking, holding the remaining contacts as a
        // JSON array.
        String request = server.requests.get(server.requests.size() - 1);
        assertTrue(request, request.contains("[{\"ContactName\":\"Anna\",\"ContactNumber\":\"+27825550000\"},"
                + "{\"ContactName\":\"Sipho\",\"ContactNumber\":\"+27825550002\"}]"));
        // The form starts from today, and its end covers the whole day.
        assertTrue(request, request.contains("EndDate=" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + " 23:59:00"));
        // The group's message, which lists each PIN, goes to no one number.
        Intent sms = shadowOf(screen).getNextStartedActivity();
        // smsto: with no number leaves the recipient open, since no single number fits a group
        // message.
        assertEquals("smsto:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("2 visitors invited"));
    }

    @Test
    public void aFormWithoutItsShownPurposeOfVisitIsRefusedWithTheFieldsError() {
        AdvancedBookingActivity screen = openAdvancedBooking(new AdvancedBooking(fragment));
        // Done without a purpose of visit is refused on the form itself.
        screen.findViewById(R.id.done).performClick();

        assertEquals("Required Field", screen.<com.google.android.material.textfield.TextInputLayout>findViewById(R.id.purposeOfVisit).getError());
        assertTrue(alerts().contains(screen.getString(R.string.details_toast_message)));
        assertNull(shadowOf(screen).getNextStartedActivity());
        // No booking request reached the server.
        assertFalse(server.requests.toString().contains("/Bookings/RequestBooking"));
    }

    @Test
    public void aRefusalShowsTheServersMessageAndATimeoutItsOwn() throws Exception {
        // The second residence lets fewer people in than the form offers.
        AppData.getInstance().setCustomerIDOnly("C200");
        // The server's refusal text appears as an alert and the form stays open for another try.
        AdvancedBookingActivity screen = openAdvancedBooking(new AdvancedBooking(fragment).setPurposeOfBooking("ShortTermRental", "", ""));
        bookSipho(screen);
        await(() -> alerts().contains("At most 4 adults and 2 minors may visit."));
        assertFalse(screen.isFinishing());

        // A server that never answers: the request gives up after 10 s.
        try (ServerSocket silent = new ServerSocket(0)) {
            // The socket accepts connections but never replies, so the request can only end by
            // timing out.
            AppData.getInstance().setBaseUrl("http://127.0.0.1:" + silent.getLocalPort() + "/");
            TestScheduler clock = new TestScheduler();
            // RxJava's computation timers now run on clock, so the 10 s timeout is advanced by
            // hand instead of waited for.
            RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
            bookSipho(screen);
            // At 9 s no timeout alert has appeared yet.
            clock.advanceTimeBy(9, TimeUnit.SECONDS);
            assertFalse(alerts().contains(screen.getString(R.string.booking_timeout)));
            // The tenth second fires the timeout, and await lets the main looper show its alert.
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            await(() -> alerts().contains(screen.getString(R.string.booking_timeout)));
        }
    }
}
