/*
 * Drives the Bookings tab of MainActivity end to end against the StandInServer. Each test opens
 * the tab, taps a channel by its label, plays the BookingWizardActivity the tap started, hands the
 * wizard's result back to the main activity, then reads the share sheet, a dialog or the PIN list.
 * Contacts come from SingleContactPickerContractTest's content provider, registered before each
 * test with the contacts permission granted. The helpers share the main field, so openBookings has
 * to run before tap, shared, pins or finish.
 */
package com.galvanix.accesscontrol.modules.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.MainActivity;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.ServerTest;
import com.galvanix.accesscontrol.lib.sharing.ShareManager;
import com.galvanix.accesscontrol.modules.booking.adapters.BookingChannelAdapter;
import com.galvanix.accesscontrol.modules.booking.adapters.BookingPinsAdapter;
import com.galvanix.accesscontrol.modules.booking.channels.BookingChannel;
import com.galvanix.accesscontrol.modules.booking.wizard.BookingWizardActivity;
import com.galvanix.accesscontrol.modules.booking.wizard.contact.SingleContactPickerContractTest;
import com.galvanix.openitemsdk.helpers.DateHelper;
import com.garbezo.contactpicker.contact.Contact;
import com.garbezo.contactpicker.core.ContactPickerActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The Bookings tab of MainActivity: its channels through the wizard to the server, the PIN list, the passcode gate. */
@RunWith(RobolectricTestRunner.class)
public class BookingsFragmentTest extends ServerTest {

    /**
     * Set by openBookings; the helpers that read it fail with a NullPointerException before then.
     */
    private MainActivity main;

    @Before
    public void contacts() {
        // Registers the test contacts provider under the contacts authority, so a picker answer
        // pointing at a Data row id resolves to one of its rows.
        Robolectric.buildContentProvider(SingleContactPickerContractTest.Contacts.class).create(ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    private void openBookings() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        // The tab is only selected once the menu holds the Bookings item and the status line has
        // gone, so the selection is not made on a menu that is not ready.
        await(() -> navigation.getMenu().findItem(R.id.nav_bookings) != null && main.findViewById(R.id.tvStatus).getVisibility() != View.VISIBLE);
        navigation.setSelectedItemId(R.id.nav_bookings);
        // Then waits for the channel list to exist and the swipe refresher to stop, so tap and
        // pins read loaded adapters.
        await(() -> main.findViewById(R.id.channels) != null && !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) main.findViewById(R.id.refresher)).isRefreshing());
    }

    /** Taps the channel of that label; answers the wizard it started, if any. */
    private Intent tap(String label) {
        RecyclerView list = main.findViewById(R.id.channels);
        // A channel's index in the adapter is its adapter position, used below to find its row
        // view.
        List<BookingChannel> channels = ((BookingChannelAdapter) list.getAdapter()).getChannels();
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getLabel().equals(label)) {
                // Clicking the holder's itemView runs the channel's own click handler as a finger
                // tap would; the holder exists only after laidOut.
                laidOut(list).findViewHolderForAdapterPosition(i).itemView.performClick();
                await(() -> true);
                // Permission requests are skipped, so the result is the wizard, a credential
                // prompt, or null when the tap started nothing.
                Intent started = nextStarted(main);
                return started;
            }
        }
        // A missing label fails the test instead of returning null.
        throw new AssertionError(label + " is not listed");
    }

    /** The list with every row laid out. */
    private static RecyclerView laidOut(RecyclerView list) {
        // Measuring and laying out in an exact 2000 by 4000 box makes the RecyclerView bind a
        // holder for each row that fits.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 4000);
        return list;
    }

    private static BookingWizardActivity open(Intent wizard) {
        // Checks that the tap started the wizard and not some other screen before building it.
        assertEquals(BookingWizardActivity.class.getName(), wizard.getComponent().getClassName());
        // Building from the tap's intent hands the wizard the extras the channel put in it.
        BookingWizardActivity activity = Robolectric.buildActivity(BookingWizardActivity.class, wizard).setup().get();
        await(() -> true);
        return activity;
    }

    /** The phone's picker answers Sipho Dlamini's phone row. */
    private static void pickSipho(BookingWizardActivity wizard) {
        // Takes the pending picker request, skipping permission prompts, and answers it with Data
        // row 2 of the test provider.
        Intent pick = nextStartedForResult(wizard).intent;
        shadowOf(wizard).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, 2)));
        await(() -> true);
    }

    /** Hands the wizard's answer back to the Bookings screen. */
    private void finish(Intent request, BookingWizardActivity wizard) {
        // The wizard must have called finish, so its result code and intent are final.
        assertTrue(wizard.isFinishing());
        // Copies the wizard's result code and data into the main activity's result handling for
        // the original request, as the system would.
        shadowOf(main).receiveResult(request, shadowOf(wizard).getResultCode(), shadowOf(wizard).getResultIntent());
        await(() -> true);
    }

    /** The share sheet that the booking opened: its phone and the PIN in its message. */
    private String[] shared() {
        // The share sheet is the fragment tagged ShareManager.TAG; its arguments carry the phone
        // and the message.
        await(() -> main.getSupportFragmentManager().findFragmentByTag(ShareManager.TAG) != null);
        Fragment sheet = main.getSupportFragmentManager().findFragmentByTag(ShareManager.TAG);
        // The PIN is the six-digit run after "Your PIN is "; a message without one fails the
        // assertion.
        Matcher pin = Pattern.compile("Your PIN is (\\d{6})").matcher(sheet.requireArguments().getString("message"));
        assertTrue(pin.find());
        // Index 0 holds the phone, index 1 the PIN.
        return new String[]{sheet.requireArguments().getString("phone"), pin.group(1)};
    }

    /** The PINs that the Bookings screen lists, as "pin contact-name contact-number". */
    private List<String> pins() {
        BookingPinsAdapter adapter = (BookingPinsAdapter) ((RecyclerView) main.findViewById(R.id.pins)).getAdapter();
        List<String> pins = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Fields are joined by single spaces, so an empty contact name leaves two spaces
            // between PIN and number, as the cell-number test expects.
            pins.add(adapter.getItem(i).realmGet$Pin() + " " + adapter.getItem(i).realmGet$ContactName() + " " + adapter.getItem(i).realmGet$ContactNumber());
        }
        return pins;
    }

    private static String dialogMessage(FragmentActivity activity) {
        // The dialog fragment is tagged "ActionDialog" and its message sits in
        // tvActionDialogMessage.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("ActionDialog") != null);
        return ((TextView) activity.getSupportFragmentManager().findFragmentByTag("ActionDialog").getView().findViewById(R.id.tvActionDialogMessage)).getText().toString();
    }

    @Test
    public void inviteViaContactBooksAndOffersThePinToShare() {
        openBookings();
        // The tap's intent is kept as the request, so finish can answer that same request on the
        // main activity.
        Intent request = tap("Invite a Contact");
        BookingWizardActivity wizard = open(request);
        pickSipho(wizard);
        finish(request, wizard);

        String[] shared = shared();
        assertEquals("+27831112222", shared[0]);
        // The list is fetched again after the booking: the new PIN is Sipho's on the server.
        await(() -> pins().contains(shared[1] + " Sipho Dlamini +27831112222"));
    }

    @Test
    public void inviteViaNumberBooksForTheTypedNumber() {
        openBookings();
        Intent request = tap("Invite by Cell Number");
        BookingWizardActivity wizard = open(request);
        EditText number = wizard.findViewById(R.id.wizard_number);
        // A four-digit number is refused: Next puts an error on the field and the wizard stays
        // open.
        number.setText("12 34");
        wizard.findViewById(R.id.wizard_next).performClick();
        assertNotNull(number.getError());
        assertFalse(wizard.isFinishing());

        // The spaces are dropped, so "082 700 1234" is booked and shared as 0827001234.
        number.setText("082 700 1234");
        wizard.findViewById(R.id.wizard_next).performClick();
        finish(request, wizard);

        String[] shared = shared();
        assertEquals("0827001234", shared[0]);
        // The double space is the empty contact name between the PIN and the number.
        await(() -> pins().contains(shared[1] + "  0827001234"));
    }

    @Test
    public void aFutureBookingBooksThePickedDate() {
        openBookings();
        Intent request = tap("Future Booking");
        BookingWizardActivity wizard = open(request);
        ((ListView) wizard.findViewById(R.id.wizard_types)).performItemClick(null, 0, 0);
        // Picking the first type moves the wizard to its date step, whose picker only exists after
        // the looper runs.
        await(() -> wizard.findViewById(R.id.wizard_date) != null);
        Calendar day = Calendar.getInstance();
        // Five days ahead, so the date lies in the future whatever time the test runs.
        day.add(Calendar.DAY_OF_MONTH, 5);
        ((DatePicker) wizard.findViewById(R.id.wizard_date)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Next after the date opens the contact picker, answered as in the contact invite.
        wizard.findViewById(R.id.wizard_next).performClick();
        await(() -> true);
        pickSipho(wizard);
        finish(request, wizard);

        String pin = shared()[1];
        BookingPinsAdapter adapter = (BookingPinsAdapter) ((RecyclerView) main.findViewById(R.id.pins)).getAdapter();
        await(() -> pins().contains(pin + " Sipho Dlamini +27831112222"));
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).realmGet$Pin().equals(pin)) {
                // The stored start is midnight of the picked day, which setTimeToMidnight derives
                // from day's current time.
                assertEquals(DateHelper.setTimeToMidnight(day.getTime()), adapter.getItem(i).realmGet$StartDate());
            }
        }
    }

    @Test
    public void aGroupBelowTheMinimumIsRefusedAndAGroupShowsTheServersMessage() {
        openBookings();
        Intent request = tap("Group Booking");
        BookingWizardActivity wizard = open(request);
        // Built by hand because the group picker returns Contact objects, not content URIs.
        Contact anna = new Contact(1, "Anna Botha");
        anna.getPhones().put(1, "082 555 6666");
        Contact sipho = new Contact(2, "Sipho Dlamini");
        sipho.getPhones().put(2, "+27 83 111 2222");

        Intent pick = nextStartedForResult(wizard).intent;
        assertEquals(ContactPickerActivity.class.getName(), pick.getComponent().getClassName());
        // One contact is below the group minimum, so the wizard shows a dialog instead of
        // finishing.
        shadowOf(wizard).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(ContactPickerActivity.RESULT_CONTACT_DATA, new ArrayList<>(List.of(anna))));
        assertEquals("Please select between 2 and 10 contacts", dialogMessage(wizard));
        assertFalse(wizard.isFinishing());

        // Ok picks again.
        wizard.getSupportFragmentManager().findFragmentByTag("ActionDialog").getView().findViewById(R.id.btnActionDialogPrimaryAction).performClick();
        await(() -> true);
        // The new picker request is answered with two contacts, which meets the minimum of 2.
        pick = nextStartedForResult(wizard).intent;
        shadowOf(wizard).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(ContactPickerActivity.RESULT_CONTACT_DATA, new ArrayList<>(List.of(anna, sipho))));
        await(() -> true);
        finish(request, wizard);

        // A group booking reports its count in a dialog on the main activity and opens no share
        // sheet.
        assertTrue(dialogMessage(main).startsWith("2 visitors invited to Silver Oaks Estate"));
        assertNull(main.getSupportFragmentManager().findFragmentByTag(ShareManager.TAG));
    }

    @Test
    public void thePinListShowsTheServersPinsAndACancelRemovesOne() {
        openBookings();
        // The rows keep the order the server and adapter give them; position 0 is the one
        // cancelled next.
        assertEquals(List.of("907145 Lerato Nkosi +27844445555", "482913 Sipho Dlamini +27831112222"), pins());

        RecyclerView list = main.findViewById(R.id.pins);
        // Cancel is pressed on the row at position 0.
        laidOut(list).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pin_cancel).performClick();
        await(() -> pins().equals(List.of("482913 Sipho Dlamini +27831112222")));
        // The PIN is hidden before its delete is sent.
        await(() -> server.requests.stream().anyMatch(r -> r.startsWith("/Bookings/DeleteBookingPin") && r.contains("2c8d4e6f")));

        // View all lists the same PINs.
        main.findViewById(R.id.txViewAll).performClick();
        // View all puts a BookingPinsFragment under the tag the tab used, BookingsFragment.TAG.
        await(() -> main.getSupportFragmentManager().findFragmentByTag(BookingsFragment.TAG) instanceof BookingPinsFragment);
        RecyclerView all = ((BookingPinsFragment) main.getSupportFragmentManager().findFragmentByTag(BookingsFragment.TAG)).getView().findViewById(R.id.pins_list);
        // Its list shows only the PIN left after the cancel.
        assertEquals(1, all.getAdapter().getItemCount());
    }

    @Test
    public void thePasscodeGateOpensTheChannelOnlyAfterTheCredential() throws Exception {
        // The contact record turns the passcode gate on and the keyguard is made secure, both
        // before openBookings loads the configuration.
        server.contactOf(RESIDENT_TOKEN).put("PasscodeSwitch", true);
        KeyguardManager keyguard = RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class);
        shadowOf(keyguard).setIsKeyguardSecure(true);
        shadowOf(keyguard).setIsDeviceSecure(true);
        openBookings();

        Intent confirm = tap("Invite by Cell Number");
        // The tap starts the device credential prompt rather than the wizard.
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, confirm.getAction());
        // Nothing else was started alongside the prompt.
        assertNull(nextStarted(main));

        // A RESULT_OK answer to the prompt lets the channel go on, so the wizard is the next
        // activity started.
        shadowOf(main).receiveResult(confirm, Activity.RESULT_OK, null);
        await(() -> true);
        assertEquals(BookingWizardActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void theUserManualDownloadsItsPdfAndOpensIt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openBookings();
        main.findViewById(R.id.tvUserManual).performClick();

        Intent[] viewer = new Intent[1];
        // Polls until a viewer is started, since the PDF has to be downloaded first.
        await(() -> (viewer[0] = nextStarted(main)) != null);
        assertEquals("application/pdf", viewer[0].getType());
        assertTrue(new File(main.getFilesDir(), "Documents/Bookings User Guide.pdf").length() > 0);
    }
}
