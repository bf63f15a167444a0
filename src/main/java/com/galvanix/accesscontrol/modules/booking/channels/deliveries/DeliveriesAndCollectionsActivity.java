/*
 * Books one visitor for one day under the purpose-of-visit code from the launching intent.
 * onCreate sets the title and shows the day, which starts as now. The change-date button lets
 * pickDate replace that day, and the book button opens the contact picker, whose answer goes to
 * book. book builds a booking running from mDate to just before that day's midnight and sends it
 * through BookingRepository, with a progress dialog shown meanwhile. On success the server's
 * message goes to the share sheet for the contact's number; on failure an alert shows the error,
 * and onDestroy disposes any request still running.
 */
package com.galvanix.accesscontrol.modules.booking.channels.deliveries;

import android.os.Bundle;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.api.booking.RequestBooking;
import com.galvanix.accesscontrol.lib.contacts.Contact;
import com.galvanix.accesscontrol.lib.sharing.ShareManager;
import com.galvanix.accesscontrol.lib.ui.dialog.ProgressDialog;
import com.galvanix.accesscontrol.modules.booking.lib.Booking;
import com.galvanix.accesscontrol.modules.booking.lib.BookingManager;
import com.galvanix.accesscontrol.modules.booking.lib.symptoms.VisitorSymptom;
import com.galvanix.accesscontrol.modules.booking.repositories.BookingRepository;
import com.galvanix.accesscontrol.modules.booking.wizard.contact.SingleContactPickerContract;
import com.galvanix.openitemsdk.helpers.DialogHelper;
import com.galvanix.openitemsdk.helpers.communication.LookupItemContract;
import com.galvanix.openitemsdk.repositories.LookupItemRepository;
import com.garbezo.openitemcore.lib.utils.DateHelper;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.DateValidatorPointForward;
import com.google.android.material.datepicker.MaterialDatePicker;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Books the purpose of visit whose code EXTRA_PURPOSE_OF_VISIT_CODE holds (a delivery, a taxi, a
 * gate pass...) for one visitor on one day: the day (today unless another is picked), then the
 * contact; the PIN message is then offered through the share sheet.
 */
public class DeliveriesAndCollectionsActivity extends AppCompatActivity {
    public static final String EXTRA_PURPOSE_OF_VISIT_CODE = "EXTRA_PURPOSE_OF_VISIT_CODE";

    private final CompositeDisposable mDisposables = new CompositeDisposable();
    /**
     * Registered as a field initializer, so it is in place before the activity starts, as
     * registerForActivityResult requires; every pick result, including a cancel, reaches book.
     */
    private final ActivityResultLauncher<Void> mContactPicker = registerForActivityResult(new SingleContactPickerContract(), this::book);
    private String mPurposeOfVisitCode;
    /**
     * Shared by pickDate, which replaces it, and book, which uses it as the booking's start; until
     * a day is picked it is the moment the activity was created.
     */
    private Date mDate = new Date();
    private TextView mDateView;
    private ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deliveries_and_collections);
        mPurposeOfVisitCode = getIntent().getStringExtra(EXTRA_PURPOSE_OF_VISIT_CODE);
        // The title falls back in turn: the looked-up purpose's name, else the raw code, else the
        // generic title string; a null extra gives the generic title.
        LookupItemContract purpose = LookupItemRepository.LookUpPurposeOfVisitByCode(mPurposeOfVisitCode);
        ((TextView) findViewById(R.id.deliveries_title)).setText(purpose != null ? purpose.realmGet$Name()
                : mPurposeOfVisitCode != null ? mPurposeOfVisitCode : getString(R.string.deliveries_and_collections));
        mDateView = findViewById(R.id.deliveries_date);
        // Only the date part is shown, in the device locale's default style, so a start of now and
        // a start of midnight look the same.
        mDateView.setText(DateFormat.getDateInstance().format(mDate));
        mProgress = new ProgressDialog(this).setMessage(getString(R.string.booking_requesting));
        findViewById(R.id.deliveries_change_date).setOnClickListener(view -> pickDate());
        findViewById(R.id.deliveries_book).setOnClickListener(view -> mContactPicker.launch(null));
    }

    private void pickDate() {
        // DateValidatorPointForward.now() disables every day before today, and the current mDate
        // is preselected so reopening the picker shows the last choice.
        MaterialDatePicker<Long> picker = MaterialDatePicker.Builder.datePicker()
                .setCalendarConstraints(new CalendarConstraints.Builder().setValidator(DateValidatorPointForward.now()).build())
                .setSelection(mDate.getTime())
                .build();
        picker.addOnPositiveButtonClickListener(selection -> {
            // The picker answers the day's midnight in UTC: that day here, from its midnight
            // (today: from now).
            Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            day.setTimeInMillis(selection);
            // Reading the fields in UTC keeps the picked day: a selection at 00:00 UTC, read in a
            // UTC-5 zone, would be 19:00 of the previous day and give the wrong date.
            mDate = DateHelper.getDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            mDate = DateHelper.isToday(mDate) ? new Date() : DateHelper.setTimeToMidnight(mDate);
            mDateView.setText(DateFormat.getDateInstance().format(mDate));
        });
        // The tag names the picker's fragment in the support fragment manager.
        picker.show(getSupportFragmentManager(), "DeliveryDatePicker");
    }

    /** Books the purpose for the picked contact (none: the pick was cancelled). */
    private void book(Contact contact) {
        // On a cancelled pick nothing is requested and no progress dialog appears.
        if (contact == null) {
            return;
        }
        // The end is the same calendar day as mDate, so a booking made today at 14:30 runs from
        // 14:30 until just before midnight, and a later day runs from that day's midnight.
        Booking booking = BookingManager.createBooking()
                .setBookingType(new VisitorSymptom().getSymptom())
                .setBookingStartDate(mDate)
                .setBookingEndDate(DateHelper.setTimeToJustBeforeMidnight(mDate));
        // setPurposeOfVisit returns void, so it cannot join the chain above.
        booking.setPurposeOfVisit(mPurposeOfVisitCode);
        booking.addContacts(Collections.singletonList(contact));
        // A new repository per request; doOnSubscribe shows the dialog as the request starts and
        // doFinally hides it after success, error or disposal, and adding the subscription to
        // mDisposables lets onDestroy cancel it.
        mDisposables.add(new BookingRepository(new RequestBooking()).requestBooking(booking)
                .doOnSubscribe(disposable -> mProgress.show())
                .doFinally(mProgress::dismiss)
                .subscribe(booked -> ShareManager.showShareViaActionSheet(getSupportFragmentManager(), contact.getContactNumber(), booked.getMessage()),
                        e -> DialogHelper.showAlertDialog(this, getString(R.string.booking_failed), e.getMessage())));
    }

    @Override
    protected void onDestroy() {
        // Disposing stops the pending request's callbacks, so none of them can show a dialog or
        // sheet on a destroyed activity.
        mDisposables.dispose();
        super.onDestroy();
    }
}
