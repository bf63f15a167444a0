/*
 * Tests the regular-visitors screen, opened the way the bookings channel opens it. The @Before
 * method loads the resident's contact into AppData, hosts a bare fragment in a plain
 * FragmentActivity, registers RegularsBooking on it, clicks the channel, and builds
 * RegularsActivity from the intent the host started. Edits select a row, tap Edit and use the
 * VisitorScheduleFragment found by its tag; awaitEditor() binds it once its schedule view shows.
 * Saves are checked through the last UpdateRegularVisitor request the server recorded and, in one
 * test, through the Realm copy.
 */
package com.galvanix.accesscontrol.modules.regulars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.ServerTest;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.databinding.FragmentVisitorScheduleDetailsBinding;
import com.galvanix.accesscontrol.modules.booking.BookingConfig;
import com.galvanix.accesscontrol.modules.booking.channels.BookingChannel;
import com.galvanix.accesscontrol.modules.booking.channels.RegularsBooking;
import com.galvanix.accesscontrol.modules.regulars.viewmodel.VisitorScheduleViewModel;
import com.galvanix.openitemsdk.models.RegularVisitorContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class RegularsActivityTest extends ServerTest {

    private RegularsActivity activity;
    private ListView regulars;

    @Before
    public void openFromTheBookingsChannel() {
        // AppData must hold the resident's contact before the channel is created, because the
        // channel and its BookingConfig read it.
        AppData.getInstance().parse(server.contactOf(RESIDENT_TOKEN));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment bookings = new Fragment();
        // commitNow attaches the fragment at once, so the channel can start an activity from it
        // right away.
        host.getSupportFragmentManager().beginTransaction().add(bookings, "bookings").commitNow();
        BookingChannel channel = new RegularsBooking(bookings).register();
        // Setup fails here if registration yields no channel.
        assertNotNull(channel);
        channel.onClick(null, new BookingConfig(AppData.getInstance()));
        // Only the plain host records the start, so RegularsActivity is built from that host's
        // next started intent.
        activity = Robolectric.buildActivity(RegularsActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        regulars = activity.findViewById(R.id.lstRegularsEvents);
        await(() -> regulars.getCount() > 0);
    }

    private static String row(ListView list, int position) {
        // Each call builds a fresh row view from the adapter, so the check does not depend on
        // which rows are on screen; the two texts are joined with one space.
        View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view.findViewById(android.R.id.text1)).getText() + " " + ((TextView) view.findViewById(android.R.id.text2)).getText();
    }

    private Fragment editor() {
        // The fragment is null once the editor closes, which the tests use as the sign that a save
        // or a delete has finished.
        return activity.getSupportFragmentManager().findFragmentByTag(VisitorScheduleFragment.TAG);
    }

    private FragmentVisitorScheduleDetailsBinding awaitEditor() {
        // The conditions run in order and each one guards the next, because the fragment's view
        // exists only some time after the fragment is found.
        await(() -> editor() != null && editor().getView() != null && editor().requireView().findViewById(R.id.schedule).getVisibility() == View.VISIBLE);
        return FragmentVisitorScheduleDetailsBinding.bind(editor().requireView());
    }

    private FragmentVisitorScheduleDetailsBinding edit(int position) {
        // The click selects the row, and the Edit button then acts on that selection.
        regulars.performItemClick(null, position, position);
        activity.findViewById(R.id.button_edit).performClick();
        return awaitEditor();
    }

    private String lastUpdate() {
        // The search runs backwards so that the latest update wins; it returns an empty string
        // when there is none, which makes the contains checks fail.
        for (int i = server.requests.size() - 1; i >= 0; i--) {
            if (server.requests.get(i).startsWith("/RegularVisitors/UpdateRegularVisitor")) {
                return server.requests.get(i);
            }
        }
        return "";
    }

    @Test
    public void theListShowsTheServersRegulars() {
        assertEquals(2, regulars.getCount());
        // A row shows the visitor's name, phone, date range and active days.
        assertEquals("Lindiwe Khumalo +27831234567 · 2030-01-07 – 2030-02-03 Mon Tue Wed Thu Fri", row(regulars, 0));
        assertTrue(row(regulars, 1).startsWith("Pieter van Wyk"));
        ListView possible = activity.findViewById(R.id.lstRegularsPossibleListEvents);
        assertEquals(1, possible.getCount());
        assertTrue(row(possible, 0).startsWith("Ayesha Patel"));

        ((TextView) activity.findViewById(R.id.etSearchRegulars)).setText("pieter");
        // The lower-case search still matches one visitor, so filtering ignores case.
        assertEquals(1, regulars.getCount());
    }

    @Test
    public void editedDaysAreSavedAndTheListShowsThem() {
        FragmentVisitorScheduleDetailsBinding schedule = edit(0);
        // The two clicks toggle Monday off and Saturday on, which turns the weekday set into the
        // set running from Tuesday to Saturday.
        schedule.mon.performClick();
        schedule.sat.performClick();
        schedule.btnSubmitRequest.performClick();
        // The wait ends only when the editor has closed and row 0 has been redrawn with the new
        // days.
        await(() -> editor() == null && row(regulars, 0).endsWith("Tue Wed Thu Fri Sat"));

        // The request is passed as the failure message, so a failed check prints what was actually
        // sent.
        assertTrue(lastUpdate(), lastUpdate().contains("Monday=false") && lastUpdate().contains("Saturday=true"));
    }

    @Test
    public void anUntouchedDayKeepsItsTimeOnSave() {
        FragmentVisitorScheduleDetailsBinding schedule = edit(1);
        // The stored advanced, biometric schedule shows each day's interval by name.
        assertEquals(View.VISIBLE, schedule.repeat.getVisibility());
        assertEquals("08:00 - 17:00", schedule.dTuesdayTimeSchedule.getText().toString());
        // The listener is called directly with position 1, which picks the second entry of
        // Monday's dropdown, and that choice is expected to be sent as 0,95.
        schedule.dMondayTimeSchedule.getOnItemClickListener().onItemClick(null, null, 1, 1);
        schedule.btnSubmitRequest.performClick();
        await(() -> editor() == null);

        String update = lastUpdate();
        // Tuesday, left untouched, is sent with the same code 32,67 that it was loaded with,
        // matching its shown interval; the untouched Thursday and both flags are also kept.
        assertTrue(update, update.contains("Monday_TimeCode=0,95") && update.contains("Tuesday_TimeCode=32,67")
                && update.contains("Thursday_TimeCode=72,87") && update.contains("IsAdvancedSchedule=true") && update.contains("Biometric=true"));
        // The try-with-resources block closes this Realm instance when the checks end.
        try (Realm realm = Realm.getDefaultInstance()) {
            // The Realm copy is written after the server reply, so Monday's code is awaited before
            // Tuesday's is read.
            await(() -> "0,95".equals(realm.where(RegularVisitorContract.class).equalTo("VisitorName", "Pieter van Wyk").findFirst()
                    .realmGet$VisitorSchedule().realmGet$MondayTimeCode()));
            assertEquals("32,67", realm.where(RegularVisitorContract.class).equalTo("VisitorName", "Pieter van Wyk").findFirst()
                    .realmGet$VisitorSchedule().realmGet$TuesdayTimeCode());
        }
    }

    @Test
    public void aRangeOverTheMaximumIsRefused() {
        FragmentVisitorScheduleDetailsBinding schedule = edit(0);
        schedule.etEndDate.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The current range spans 27 days; moving its end 17 days later makes 44, which is over
        // the 30 allowed.
        picker.updateDate(2030, Calendar.FEBRUARY, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the date-set callback, which validates the range and shows
        // the snackbar.
        shadowOf(Looper.getMainLooper()).idle();

        TextView snackbar = schedule.anchor.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Schedules can be booked for a maximum of: 30", snackbar.getText().toString());
        // The refused date leaves the end field unchanged.
        assertEquals("2030-02-03", schedule.etEndDate.getText().toString());

        schedule.etEndDate.performClick();
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Moving the end only 2 days past its old value makes 29 days, which is within 30, so the
        // field takes the new date.
        picker.updateDate(2030, Calendar.FEBRUARY, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2030-02-05", schedule.etEndDate.getText().toString());
    }

    private VisitorScheduleViewModel editorsViewModel() {
        // The view model is scoped to the editor fragment, so this returns the same instance that
        // the editor uses.
        return new ViewModelProvider(editor()).get(VisitorScheduleViewModel.class);
    }

    @Test
    public void aWeekWithNoActiveDaysTakesARangeUnderSevenDays() {
        edit(0);
        VisitorScheduleViewModel schedule = editorsViewModel();
        // With no active days set, the range check below must not demand a full week.
        schedule.setValidOnDay(VisitorScheduleViewModel.Interval.NONE);
        Date start = schedule.getStartDate();
        // A 3-day range starting at the schedule's start date is accepted.
        assertTrue(schedule.verifyScheduleDateRange(start, new Date(start.getTime() + TimeUnit.DAYS.toMillis(3))).isValid());
    }

    @Test
    public void aRemovedScheduleLeavesTheServerAndCanBeAddedAgain() {
        // Deleting the schedule closes the editor, removes the visitor from the first list and
        // moves them to the second position of the possible list.
        edit(0).btnScheduleDelete.performClick();
        ListView possible = activity.findViewById(R.id.lstRegularsPossibleListEvents);
        await(() -> editor() == null && regulars.getCount() == 1 && possible.getCount() == 2);
        assertTrue(row(regulars, 0).startsWith("Pieter van Wyk"));
        assertTrue(row(possible, 1).startsWith("Lindiwe Khumalo"));

        activity.findViewById(R.id.button_add).performClick();
        // Picking that row and confirming opens the editor for the re-added visitor, and both
        // lists show two entries again.
        possible.performItemClick(null, 1, 1);
        activity.findViewById(R.id.btnRegularsPossibleListOk).performClick();
        assertEquals("Lindiwe Khumalo", awaitEditor().tvVisitorName.getText().toString());
        assertEquals(2, regulars.getCount());
    }
}
