/*
 * Drives the advanced visitor booking screen: it fills a form of dates, residence, purpose of
 * visit, visitor type, share method, contact selection method and head counts, then sends the
 * booking. onCreate builds the binding, view model, repository and progress dialog, then bind()
 * wires each section, reading settings from AppData and stored defaults from BookingManager. Each
 * choice goes both to the view model and back into BookingManager, so the next visit starts from
 * the last values. done() checks the form and builds a Booking from the fields. doBooking()
 * registers a contact-selection callback, and contacts picked through onActivityResult reach that
 * callback, which sends the request and hands the result to BookingObserver.
 */
package com.galvanix.accesscontrol.modules.booking.channels.advanced;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.DateValidatorPointForward;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.snackbar.Snackbar;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.api.booking.RequestBooking;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.databinding.AdvancedBookingActivityNewBinding;
import com.galvanix.accesscontrol.lib.ResidenceManager;
import com.galvanix.accesscontrol.lib.contacts.Contact;
import com.galvanix.accesscontrol.lib.contacts.ContactManager;
import com.galvanix.accesscontrol.lib.contacts.selectvia.ISelectContactVia;
import com.galvanix.accesscontrol.lib.contacts.selectvia.SelectViaMultiContactSelect;
import com.galvanix.accesscontrol.lib.contacts.selectvia.SelectViaSingleContactSelect;
import com.galvanix.accesscontrol.lib.sharing.ShareManager;
import com.galvanix.accesscontrol.lib.sharing.sharevia.IShareVia;
import com.galvanix.accesscontrol.modules.booking.lib.Booking;
import com.galvanix.accesscontrol.modules.booking.lib.BookingManager;
import com.galvanix.accesscontrol.modules.booking.repositories.BookingRepository;
import com.galvanix.openitemsdk.helpers.DialogHelper;
import com.galvanix.openitemsdk.helpers.ExceptionHelper;
import com.galvanix.openitemsdk.helpers.LogHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.UIHelper;
import com.galvanix.openitemsdk.helpers.communication.CustomerContract;
import com.galvanix.openitemsdk.helpers.communication.IDisplayItem;
import com.galvanix.openitemsdk.helpers.communication.LookupItemContract;
import com.galvanix.openitemsdk.repositories.LookupItemRepository;
import com.galvanix.openitemsdk.utils.Crashlytics;
import com.garbezo.contactpicker.core.ContactPickerActivity;
import com.garbezo.openitemcore.lib.utils.DateHelper;
import com.garbezo.openitemcore.lib.utils.SnackbarHelper;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class AdvancedBookingActivity extends AppCompatActivity {
    /**
     * Log tag used for every Log.d call in this activity.
     */
    static final String TAG = AdvancedBookingActivity.class.getSimpleName();
    /**
     * Intent extra holding a purpose-of-visit code; bindPOV reads it to preselect the purpose and
     * retitle the screen.
     */
    public static final String EXTRA_PURPOSE_OF_VISIT_CODE = "EXTRA_PURPOSE_OF_VISIT_CODE";

    private static boolean DBG_ROW = false;

    /**
     * View binding set in onCreate before bind(); most methods check it for null before touching
     * views.
     */
    AdvancedBookingActivityNewBinding binding;
    AdvancedBookingViewModel mViewModel;


    /**
     * Progress dialog shown when the booking request is subscribed to and dismissed when it ends,
     * in doBooking.
     */
    ProgressDialog dialog;

    /**
     * Holds the booking request subscriptions so onDestroy can dispose any still pending; set to
     * null after disposal.
     */
    private CompositeDisposable disposable;
    private BookingRepository mRepository;


    /**
     * Options for the visitor type dropdown; the first entry becomes the default when no visitor
     * type has been stored.
     */
    String[] visitorTypeList = {"Visitor", "Pedestrian", "Contractor",};
    /**
     * True only after selectPurposeOfVisit sees the short term rental code; the range picker then
     * limits the span by the short term rental maximum rather than the advanced booking maximum.
     */
    private boolean _isShortTermRental = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated and set before bind(), because every bind step reads views
        // from this binding.
        binding = AdvancedBookingActivityNewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // BookingManager is initialised before bind(), which reads its group limits and stored
        // defaults.
        BookingManager.init(this);

        mViewModel = ViewModelProviders.of(this).get(AdvancedBookingViewModel.class);
        // The repository sends the booking request later in doBooking; the composite below
        // collects those requests.
        mRepository = new BookingRepository(new RequestBooking());
        disposable = new CompositeDisposable();

        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading...");
        // Wiring runs last, after the view model, repository and dialog exist, because the
        // listeners it installs use all of them.
        bind();
    }

    private void bind() {
        if (binding != null) {

            // The multi-contact option is offered only when group bookings are allowed (maximum
            // above zero). This must happen before bindSelectContactVia builds its dropdown from
            // the ContactManager options.
            if (BookingManager.getMaxGroupBooking() > 0) {
                ContactManager.getInstance().addOption(new SelectViaMultiContactSelect());
            } else {
                ContactManager.getInstance().removeOption(new SelectViaMultiContactSelect());
            }
            binding.tvTitle.setText(getString(R.string.advanced_booking_title));
            bindDates();
            bindResidences();
            bindMultiUsePin();
            bindPurposeOfVisit();
            bindVisitorType();
            bindShareVia();
            bindSelectContactVia();


            binding.cancel.setOnClickListener(view -> {
                setResult(RESULT_CANCELED);
                finish();
            });


            binding.done.setOnClickListener(view -> this.done());

            // Head-count pickers start from the app-wide limits; choosing a residence in
            // bindResidences calls this again with that residence's own limits.
            hideShowNumberOfPeople(AppData.getInstance().getMobileAppAdvancedBookingsNumberOfPeople(), AppData.getInstance().getMobileAppAdvancedBookingsNumberOfMinors());

            if (AppData.getInstance().requireVerboseLogging()) {
                try {
                    LogHelper.log(AppData.getInstance().getMemberNumber(), 0, "AdvancedBooking", "Contact Options Available: " + ContactManager.getOptionSize());
                } catch (Exception e) {
                    Crashlytics.getInstance().recordException(e);
                }
            }
        }
        // Runs after the other bind steps so a purpose passed by intent can replace the default
        // title and hide the multi-entry pin section that bindMultiUsePin may have shown.
        bindPOV();
    }

    private void bindPOV() {
        try {
            // Stays empty when there is no intent, so the lookup below is skipped.
            String purposeCode = "";

            if (getIntent() != null) {
                purposeCode = getIntent().getStringExtra(EXTRA_PURPOSE_OF_VISIT_CODE);
            }
            if (!StringHelper.isNullOrEmpty(purposeCode)) {
                // Only a code that resolves to a lookup item changes the screen; an unknown code
                // leaves the form as it is.
                LookupItemContract povLookup = LookupItemRepository.LookUpPurposeOfVisitByCode(purposeCode);
                if (povLookup != null) {
                    String title = povLookup.realmGet$Name();
                    binding.tvTitle.setText(title);

                    //Save the selection
                    selectPurposeOfVisit(purposeCode);
                    mViewModel.setPurposeOfVisit(purposeCode);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception: " + e);
            // Any lookup failure is logged and passed to ExceptionHelper, so the screen still
            // opens with its defaults.
            ExceptionHelper.handleException(this, e);
        }
    }


    /**
     * Switches the form into short term rental mode only for the code "ShortTermRental", compared
     * without case. Any other code leaves the flag false and the form unchanged.
     */
    void selectPurposeOfVisit(String povCode) {
        if (!StringHelper.isNullOrEmpty(povCode) && "ShortTermRental".equalsIgnoreCase(povCode)) {

            _isShortTermRental = true;
            binding.multiEntryPin.setVisibility(View.GONE);

            // Replaces the advanced booking limit text that bindDates wrote with the short term
            // rental limit.
            binding.maxDuration.setText("Max Booking Duration: " + AppData.getInstance().getMobileAppShortTermRentalMaxDurationDays() + " Days.");

        }
    }

    private void bindSelectContactVia() {
        if (binding != null && mViewModel != null) {
            //Set the default

            if (StringHelper.isNullOrEmpty(BookingManager.getInstance().getDefaultSelectContactViaMethod())) {
                // With no stored choice, the first adapter option becomes the default and is
                // stored so later visits show it.
                ISelectContactVia option = ContactManager.getAdapter(this).getItem(0);
                BookingManager.getInstance().setDefaultSelectContactViaMethod(option.toString());
            }

            binding.selectContactVia.setText(BookingManager.getInstance().getDefaultSelectContactViaMethod());
            // A null input type keeps the keyboard closed, so the field can only be filled from
            // its dropdown.
            binding.selectContactVia.setInputType(InputType.TYPE_NULL);
            binding.selectContactVia.setAdapter(ContactManager.getAdapter(this));

            // The dropdown is sized to show every option at 56 dp each, converted to pixels for
            // the screen density; for example 3 options give 168 dp, which is 504 px at density 3.
            binding.selectContactVia.setDropDownHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ContactManager.getOptionSize() * 56, getResources().getDisplayMetrics()));

            binding.selectContactVia.setOnItemClickListener((parent, view, position, id) -> {
                ISelectContactVia item = (ISelectContactVia) parent.getAdapter().getItem(position);
                // The chosen method is stored by its text; done() later resolves it back to an
                // option with getSelectContactViaByTag on the same text.
                BookingManager.getInstance().setDefaultSelectContactViaMethod(item.toString());
                binding.selectContactVia.setListSelection(position);
                binding.selectContactViaLayout.setError(null);

            });
        }
    }

    private void bindShareVia() {
        if (binding != null && mViewModel != null) {
            //Set the default

            if (StringHelper.isNullOrEmpty(BookingManager.getInstance().getDefaultShareViaMethod())) {
                // With no stored choice, the second share option (index 1) is the default. Only in
                // this case is it also pushed into the view model; a stored default just fills the
                // field, and done() resolves the method from the field text.
                IShareVia option = ShareManager.getAdapter(this).getItem(1);
                BookingManager.getInstance().setDefaultShareViaMethod(option.toString());

                mViewModel.setShareVia(option);
            }

            binding.shareBookingVia.setText(BookingManager.getInstance().getDefaultShareViaMethod());
            binding.shareBookingVia.setInputType(InputType.TYPE_NULL);
            binding.shareBookingVia.setAdapter(ShareManager.getAdapter(this));

            binding.shareBookingVia.setDropDownHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ShareManager.getOptionSize() * 56, getResources().getDisplayMetrics()));

            binding.shareBookingVia.setOnItemClickListener((parent, view, position, id) -> {
                IShareVia item = (IShareVia) parent.getAdapter().getItem(position);
                // The pick is both stored as the new default and given to the view model, and
                // clears any error isFormValid left on the field.
                BookingManager.getInstance().setDefaultShareViaMethod(item.toString());
                binding.shareBookingVia.setListSelection(position);

                mViewModel.setShareVia(item);
                binding.shareViaLayout.setError(null);

            });
        }
    }

    /**
     * Opens a Material date picker seeded with the given dates. A start or end that is null or
     * before today's midnight is replaced with today; a valid end is moved to just before
     * midnight. Accepted picks go through setStartDate and setEndDate, which update the fields,
     * the view model and the stored defaults.
     */
    private void showDatePicker(Date defaultStartDate, Date defaultEndDate) {
        Date startDate, endDate;
        if (defaultStartDate == null || defaultStartDate.before(DateHelper.setTimeToMidnight(new Date()))) {
            startDate = DateHelper.getToday();
        } else {
            startDate = defaultStartDate;
        }

        if (defaultEndDate == null || defaultEndDate.before(DateHelper.setTimeToMidnight(new Date()))) {
            endDate = DateHelper.getToday();
        } else {
            endDate = DateHelper.setTimeToJustBeforeMidnight(defaultEndDate);
        }


        // Single-day mode applies only when both maximum durations equal 1. In that mode the
        // picker selects one day, which becomes both start and end. bindDates uses the same
        // condition to hide the end date and force it to today, so the two checks must stay the same.
        if (AppData.getInstance().getMobileAppAdvancedBookingsMaxDurationDays() == 1 && AppData.getInstance().getMobileAppShortTermRentalMaxDurationDays() == 1) {
            // DateValidatorPointForward.now() disables days before today, so the single day picker
            // cannot return a past date.
            CalendarConstraints.Builder calendarConstraintsBuilderRange = new CalendarConstraints.Builder().setValidator(DateValidatorPointForward.now());


            MaterialDatePicker.Builder<Long> materialDatePickerBuilder = MaterialDatePicker.Builder.datePicker();
            materialDatePickerBuilder.setTitleText("Select Date")
                    .setCalendarConstraints(calendarConstraintsBuilderRange.build())
                    .setSelection(startDate.getTime());

            final MaterialDatePicker materialDatePicker = materialDatePickerBuilder.build();
            materialDatePicker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Long>() {
                @Override
                public void onPositiveButtonClick(Long selection) {

                    // Only a positive selection in milliseconds is used; the one day becomes both
                    // start and end, and setEndDate then stretches the end to just before
                    // midnight.
                    if (selection > 0) {
                        Date selectedDate = new Date(selection);

                        setStartDate(selectedDate);
                        setEndDate(selectedDate);
                    }
                }
            });

            materialDatePicker.show(getSupportFragmentManager(), "BookingDatePicker");
        } else {
            // Keep the preselected range from starting before today
            Date today = DateHelper.getToday();
            if (startDate.before(today)) {
                startDate = today;
            }

            // An end before the adjusted start would give an inverted preselection, so it falls
            // back to today.
            if (endDate.before(startDate)) {
                endDate = today;
            }
            // Past days are disabled in the range picker too.
            CalendarConstraints.Builder calendarConstraintsBuilderRange = new CalendarConstraints.Builder().setValidator(DateValidatorPointForward.now());

            MaterialDatePicker.Builder<Pair<Long, Long>> materialDateBuilder = MaterialDatePicker.Builder.dateRangePicker();
            materialDateBuilder.setTitleText("Select Date Range")
                    .setCalendarConstraints(calendarConstraintsBuilderRange.build())
                    .setSelection(new Pair<>(startDate.getTime(), endDate.getTime()));

            // Now use the builder to build the dialog
            final MaterialDatePicker materialDatePicker = materialDateBuilder.build();

            materialDatePicker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Pair<Long, Long>>() {
                @Override
                public void onPositiveButtonClick(final Pair<Long, Long> selection) {
                    if (selection != null) {
                        // The picker returns each chosen day as milliseconds; these dates are used
                        // as given, and the end is only pushed to just before midnight later in
                        // setEndDate.
                        Date startDate = new Date(selection.first);
                        Date endDate = new Date(selection.second);

                        long duration = endDate.getTime() - startDate.getTime();
                        // TimeUnit.convert truncates to whole days. With a maximum of 3, picking
                        // the 1st to the 4th gives 3 days and is accepted; the 1st to the 5th
                        // gives 4 days and is rejected.
                        long diffInDays = TimeUnit.DAYS.convert(duration, TimeUnit.MILLISECONDS);
                        // The limit depends on the mode: short term rental uses its own maximum,
                        // any other booking uses the advanced booking maximum. A rejected range
                        // only shows a snackbar, and the fields keep their previous dates.
                        if (_isShortTermRental && (diffInDays > AppData.getInstance().getMobileAppShortTermRentalMaxDurationDays())) {
                            SnackbarHelper.showExceptionSnackbar(binding.getRoot(), "Booking Duration Greater then Allowed Days: " + AppData.getInstance().getMobileAppShortTermRentalMaxDurationDays());

                        } else if (!_isShortTermRental && (diffInDays > AppData.getInstance().getMobileAppAdvancedBookingsMaxDurationDays())) {
                            SnackbarHelper.showExceptionSnackbar(binding.getRoot(), "Booking Duration Greater then Allowed Days: " + AppData.getInstance().getMobileAppAdvancedBookingsMaxDurationDays());

                        } else {
                            setStartDate(startDate);
                            setEndDate(endDate);
                        }
                    }
                }
            });


            materialDatePicker.show(getSupportFragmentManager(), "BookingDatePicker");
        }
    }

    /**
     * Click handler for the date fields and the picker button. It reads the current dates from the
     * field tags that setStartDate and setEndDate store.
     */
    private void showDatePicker(View view) {
        Date startDate = null, endDate = null;
        try {
            // A missing tag gives null, and a tag that is not a Date throws a ClassCastException
            // that is swallowed, leaving null; the other overload then uses today.
            startDate = (Date) binding.startDate.getTag();
        } catch (Exception e) {

        }
        try {
            endDate = (Date) binding.endDate.getTag();
        } catch (Exception e) {

        }

        showDatePicker(startDate, endDate);
    }

    private void bindDates() {
        if (binding != null && mViewModel != null) {

            // Stored defaults are the Date.toString() text written by setStartDate and setEndDate
            // on the last visit; the view model parses them back with formatBookingDate.
            String startDateStr = BookingManager.getInstance().getDefaultBookingStartDate();
            String endDateStr = BookingManager.getInstance().getDefaultBookingEndDate();

            Log.d(TAG, "Start Date: " + startDateStr);

            Log.d(TAG, "End Date: " + endDateStr);

            final Date today = new Date();
            // With no stored start, or a stored start already in the past, the start is the
            // current moment.
            if (StringHelper.isNullOrEmpty(startDateStr)) {

                setStartDate(today);
            } else {
                if (mViewModel.formatBookingDate(startDateStr).before(today)) {
                    setStartDate(today);
                } else {
                    setStartDate(mViewModel.formatBookingDate(startDateStr));
                }


            }

            // The picker button and both date fields open the same picker.
            binding.datePicker.setOnClickListener(view -> showDatePicker(view));

            binding.startDate.setOnClickListener(view -> showDatePicker(view));
            binding.endDate.setOnClickListener(view -> showDatePicker(view));

            // When both maximum durations are 1 the booking covers one day, so the end field,
            // arrow and duration text are hidden; this matches the single day check in
            // showDatePicker.
            if (AppData.getInstance().getMobileAppAdvancedBookingsMaxDurationDays() == 1 && AppData.getInstance().getMobileAppShortTermRentalMaxDurationDays() == 1) {
                binding.selectDate.setText("Select Date");
                binding.endDate.setVisibility(View.GONE);
                binding.datesArrow.setVisibility(View.GONE);
                binding.maxDuration.setVisibility(View.GONE);
            } else {
                binding.selectDate.setText("Select Dates");
                binding.maxDuration.setVisibility(View.VISIBLE);
                binding.endDate.setVisibility(View.VISIBLE);
                binding.datesArrow.setVisibility(View.VISIBLE);
                // Shows the advanced booking limit; selectPurposeOfVisit replaces this text in
                // short term rental mode.
                binding.maxDuration.setText("Max Booking Duration: " + AppData.getInstance().getMobileAppAdvancedBookingsMaxDurationDays() + " Days.");

            }

            final Date endDate = mViewModel.formatBookingDate(endDateStr);
            // In single day mode the end is always today, as is a stored end already past;
            // setEndDate moves either to just before midnight.
            if (endDate.before(today) || (AppData.getInstance().getMobileAppAdvancedBookingsMaxDurationDays() == 1 && AppData.getInstance().getMobileAppShortTermRentalMaxDurationDays() == 1)) {
                setEndDate(today);
            } else {
                setEndDate(endDate);
            }

        }
    }

    /**
     * Shows the residence dropdown only when linked residences exist; otherwise the section is
     * hidden and done() still takes the customer ID from the active residence.
     */
    private void bindResidences() {
        if (binding != null && mViewModel != null) {
            if (ResidenceManager.hasLinkedResidences()) {
                binding.etResidences.setInputType(InputType.TYPE_NULL);
                binding.residences.setVisibility(View.VISIBLE);
                binding.etResidences.setAdapter(ResidenceManager.getAdapter(this));

                binding.etResidences.setOnItemClickListener((parent, view, position, id) -> {

                    // Selecting a residence sets its customer ID in AppData and the view model and
                    // resets the head-count limits to that residence's maximums.
                    CustomerContract residence = (CustomerContract) parent.getAdapter().getItem(position);
                    String customerID = residence.realmGet$CustomerID();
                    AppData.getInstance().setCustomerIDOnly(customerID);
                    mViewModel.setResidence(customerID);

                    hideShowNumberOfPeople(residence.realmGet$MaxNumberOfPeople(), residence.realmGet$MaxNumberOfMinors());
                });

                String residenceString;
                // The field starts on the active residence, or the primary residence when none is
                // active, and its text is given to the view model.
                if (ResidenceManager.getActiveResidence() != null) {

                    residenceString = ResidenceManager.getActiveResidence().toString();
                } else {
                    residenceString = ResidenceManager.getPrimaryResidence().toString();
                }
                // Passing false as the second argument sets the text without filtering, so the
                // dropdown list is not narrowed to the matching entry.
                binding.etResidences.setText(residenceString, false);

                mViewModel.setResidence(residenceString);
            } else {
                binding.residences.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Shows head-count pickers limited by the given maximums. With both zero the whole section is
     * hidden. Otherwise each picker with a positive maximum ranges from 0 to that maximum and
     * starts at it; a zero maximum hides that picker and sets its value to 0. For example adults 4
     * and minors 0 give an adult picker of 0 to 4 set to 4, and done() sends "0" for minors.
     */
    private void hideShowNumberOfPeople(int adults, int minors) {
        if (binding != null) {
            if (adults == 0 && minors == 0) {
                binding.plannedEvent.setVisibility(View.GONE);
            } else {

                binding.plannedEvent.setVisibility(View.VISIBLE);
                if (adults > 0) {

                    binding.pAdults.setVisibility(View.VISIBLE);
                    binding.pAdults.setMaxValue(adults);
                    binding.pAdults.setMinValue(0);
                    binding.pAdults.setValue(adults);
                } else {
                    binding.pAdults.setValue(0);
                    binding.pAdults.setVisibility(View.GONE);
                }
                if (minors > 0) {
                    binding.minors.setVisibility(View.VISIBLE);
                    binding.pMinors.setMaxValue(minors);
                    binding.pMinors.setMinValue(0);
                    binding.pMinors.setValue(minors);
                } else {
                    binding.pMinors.setValue(0);
                    binding.minors.setVisibility(View.GONE);
                }
            }
        }
    }


    private void bindMultiUsePin() {
        if (binding != null && mViewModel != null) {
            // The multi-entry pin switch appears only when BookingManager allows it;
            // selectPurposeOfVisit can hide it again for short term rentals.
            if (BookingManager.allowMultiUsePins()) {
                binding.multiEntryPin.setVisibility(View.VISIBLE);
                // The listener is attached before setChecked(true) so the initial checked state
                // also reaches the view model.
                binding.swMultiEntryPin.setOnCheckedChangeListener((compoundButton, isChecked) -> mViewModel.setIsMultiUsePin(isChecked));
                binding.swMultiEntryPin.setChecked(true);
            } else {
                binding.multiEntryPin.setVisibility(View.GONE);
            }
        }

    }

    private void bindPurposeOfVisit() {
        if (binding != null && mViewModel != null) {
            // The section is shown only when purposes exist for advanced bookings; isFormValid
            // requires a choice only while it is visible.
            if (LookupItemRepository.getPurposesOfVisit(LookupItemRepository.c_MobileAppAdvancedBookings).size() > 0) {
                binding.purposeOfVisit.setVisibility(View.VISIBLE);
                binding.selectPurposeOfVisit.setInputType(InputType.TYPE_NULL);
                binding.selectPurposeOfVisit.setAdapter(LookupItemRepository.getPurposeOfVisitAdapter(this));

                binding.selectPurposeOfVisit.setDropDownHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, LookupItemRepository.getPurposesOfVisit(LookupItemRepository.c_MobileAppAdvancedBookings).size() * 56, getResources().getDisplayMetrics()));

                binding.selectPurposeOfVisit.setOnItemClickListener((parent, view, position, id) -> {
                    IDisplayItem item = (IDisplayItem) parent.getAdapter().getItem(position);
                    binding.selectPurposeOfVisit.setListSelection(position);
                    // The view model stores the item's id, which done() copies into the booking.
                    mViewModel.setPurposeOfVisit(item._id());
                });
            } else {
                binding.purposeOfVisit.setVisibility(View.GONE);
            }
        }
    }

    private void bindVisitorType() {
        if (binding != null && mViewModel != null) {


            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, visitorTypeList);


            //Set the default
            if (StringHelper.isNullOrEmpty(BookingManager.getInstance().getDefaultVisitorType())) {
                // With no stored visitor type, the first list entry, "Visitor", is stored and
                // given to the view model.
                String option = arrayAdapter.getItem(0);
                BookingManager.getInstance().setDefaultVisitorType(option);

                mViewModel.setVisitorType(option);
            }

            binding.bookingVisitorType.setText(BookingManager.getInstance().getDefaultVisitorType());
            binding.bookingVisitorType.setInputType(InputType.TYPE_NULL);

            // Sized to show all three entries at 56 dp each, the same rule as the other dropdowns.
            binding.bookingVisitorType.setDropDownHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, visitorTypeList.length * 56, getResources().getDisplayMetrics()));
            binding.bookingVisitorType.setAdapter(arrayAdapter);

            binding.bookingVisitorType.setOnItemClickListener((parent, view, position, id) -> {
                String item = (String) parent.getAdapter().getItem(position);
                // The pick is stored as the default, sent to the view model and clears the error
                // isFormValid may have set.
                BookingManager.getInstance().setDefaultVisitorType(item);
                binding.bookingVisitorType.setListSelection(position);
                mViewModel.setVisitorType(item);

                binding.bookingVisitorTypeLayout.setError(null);
            });


        }
    }

    /**
     * Shows the date in the default locale's date format and keeps the full Date in the tag, which
     * showDatePicker(View) and done() read back. It also goes to the view model and is stored as
     * Date.toString() text for bindDates on the next visit.
     */
    private void setStartDate(Date date) {
        if (binding != null) {
            binding.startDate.setText(DateFormat.getDateInstance().format(date));
            binding.startDate.setTag(date);
            mViewModel.setStartDate(date);
            BookingManager.getInstance().setDefaultBookingStartDate(date.toString());
        }
    }

    private void setEndDate(Date date) {
        if (binding != null) {
            // The end is moved to just before midnight so the whole end day is covered. As with
            // the start date, the tag keeps the Date that done() uses. The stored string is read
            // back by bindDates on the next visit.
            date = DateHelper.setTimeToJustBeforeMidnight(date);
            binding.endDate.setText(DateFormat.getDateInstance().format(date));
            binding.endDate.setTag(date);
            mViewModel.setEndDate(date);

            BookingManager.getInstance().setDefaultBookingEndDate(date.toString());
        }
    }

    /**
     * Returns true only when every required field is filled. The purpose-of-visit check does not
     * return early; it marks the field and clears requiredPOV so the final check fails. Visitor
     * type, share method and contact method are checked in that order, and the first empty one
     * sets its error and returns false. The last check also needs a start date text.
     */
    private boolean isFormValid() {

        if (binding != null && mViewModel != null) {
            int requiredPOV = 1;
            // A purpose is required only while its section is visible and the view model holds no
            // code.
            if (mViewModel != null && binding.purposeOfVisit.getVisibility() == View.VISIBLE && StringHelper.isNullOrEmpty(mViewModel.getPurposeOfVisit())) {
                binding.purposeOfVisit.setError("Required Field");
                requiredPOV = 0;
            }

            if (StringHelper.isNullOrEmpty(binding.bookingVisitorType.getText())) {
                binding.bookingVisitorTypeLayout.setError("Please select a Visitor Type");
                binding.layout.scrollTo(binding.bookingVisitorType.getScrollX(), binding.bookingVisitorType.getScrollY());
                return false;
            }


            if (StringHelper.isNullOrEmpty(binding.shareBookingVia.getText())) {
                binding.shareViaLayout.setError("Please select a method to share Pin with Visitor/s");
                binding.layout.scrollTo(binding.shareBookingVia.getScrollX(), binding.shareBookingVia.getScrollY());

                return false;
            }

            if (StringHelper.isNullOrEmpty(binding.selectContactVia.getText())) {
                binding.selectContactViaLayout.setError("Please select a method for visitor selection");
                binding.layout.scrollTo(binding.selectContactVia.getScrollX(), binding.selectContactVia.getScrollY());

                return false;
            }

            if (!StringHelper.isNullOrEmpty(binding.startDate.getText().toString())
                    && !StringHelper.isNullOrEmpty(binding.shareBookingVia.getText().toString())
                    && !StringHelper.isNullOrEmpty(binding.selectContactVia.getText().toString())
                    && !StringHelper.isNullOrEmpty(binding.bookingVisitorType.getText().toString())
                    && requiredPOV != 0) {

                return true;
            }

        }
        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String phoneNumberFromContact = "";
        String contactNameFromContact = "";
        Cursor cursor = null;

        try {
            Booking booking = mViewModel.getBooking();
            //if contact is selected
            List<Contact> contacts = new ArrayList<>();
            Log.d(TAG, "onActivityReturn - Request:" + requestCode + " Result: " + resultCode);
            if (requestCode == SelectViaSingleContactSelect.REQUEST_CODE) {

                if (resultCode == RESULT_OK) {
                    Log.d(TAG, "Contacts Received");
                    if (AppData.getInstance().requireVerboseLogging()) {
                        try {
                            LogHelper.log(AppData.getInstance().getMemberNumber(), 0, "Start", "PinBooking", "Contacts Picked");
                        } catch (Exception e) {

                        }
                    }

                    Uri contactData = data.getData();
                    // The projection asks for name, phone number and thumbnail; only the first row
                    // is read.
                    cursor = getContentResolver().query(contactData, new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI}, null, null, null);
                    if (cursor == null) {
                        // A null cursor is turned into an exception so the catch block below logs
                        // and reports it.
                        throw new Exception("Cursor c is null");
                    }

                    cursor.moveToFirst();
                    int column = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    phoneNumberFromContact = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    contactNameFromContact = cursor.getString(column);


                    // An empty number is logged and a snackbar asks for another contact, but the
                    // contact is still built with that empty number.
                    if (StringHelper.isNullOrEmpty(phoneNumberFromContact)) {
                        LogHelper.log(AppData.getInstance().getMemberNumber(), 500, "phoneNumberFromContactEmpty", "PinBooking", "contactNameFromContact: " + contactNameFromContact + " phoneNumberFromContact is null or empty");

                        if (binding != null && !UIHelper.isFinishingOrNull(this)) {
                            SnackbarHelper.showExceptionSnackbar(binding.getRoot(), "Invalid Contact Number. Please select a different contact.", Snackbar.LENGTH_LONG);

                        }
                    }
                    Contact contact = new Contact().setContactName(contactNameFromContact).setContactNumber(phoneNumberFromContact);
                    contacts.add(contact);

                    if (AppData.getInstance().requireVerboseLogging()) {
                        try {
                            LogHelper.log(AppData.getInstance().getMemberNumber(), 0, "PinBooking",
                                    "contactNameFromContact: " + contactNameFromContact + " phoneNumberFromContact: " + phoneNumberFromContact);
                        } catch (Exception e) {

                        }
                    }
                    booking.onContactsSelection(contacts);
                    // The cursor is closed here on success; the catch block closes it on failure.
                    cursor.close();

                } else if (resultCode == RESULT_CANCELED) {
                    if (AppData.getInstance().requireVerboseLogging()) {
                        LogHelper.log(AppData.getInstance().getMemberNumber(), 500, "Cancelled ", "PinBooking", "Cancelled Contact Selection");
                    }

                } else {
                    LogHelper.log(AppData.getInstance().getMemberNumber(), 500, "Unknown", "PinBooking", "Unknown Result Contact Selection");
                }
            } else if (requestCode == SelectViaMultiContactSelect.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                // The picker returns its chosen contacts as a serializable list under
                // RESULT_CONTACT_DATA.
                List<com.garbezo.contactpicker.contact.Contact> selectedContacts = (List<com.garbezo.contactpicker.contact.Contact>) data.getSerializableExtra(ContactPickerActivity.RESULT_CONTACT_DATA);

                // The count must lie within the group limits; an empty list is always refused.
                // With a minimum of 2 and a maximum of 5, picking 1 or 6 contacts shows the alert
                // and stops, while 3 continues.
                if (selectedContacts.size() == 0 || selectedContacts.size() < BookingManager.getMinGroupBooking() || selectedContacts.size() > BookingManager.getMaxGroupBooking()) {

                    if (!UIHelper.isFinishingOrNull(this)) {


                        DialogHelper.showAlertDialog(this, "", getString(R.string.select_between)
                                + " " + BookingManager.getMinGroupBooking() + " " + getString(R.string.and) + " "
                                + BookingManager.getMaxGroupBooking() + " " + getString(R.string.contacts_string), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }
                    return;
                }

                for (com.garbezo.contactpicker.contact.Contact picked : selectedContacts) {

                    // A contact without a number under this phone type gets an alert and is left
                    // out; the others still go through.
                    if (StringHelper.isNullOrEmpty(picked.getPhone(ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK))) {

                        DialogHelper.showAlertDialog(this, getString(R.string.no_phone_numbers_valid), getString(R.string.no_phone_number_message));
                        continue;
                    }

                    // Each kept contact gets an "abid" extra holding a fresh random UUID.
                    Contact contact = new Contact().setContactName(picked.getDisplayName()).setContactNumber(picked.getPhone(ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK)).putExtra("abid", UUID.randomUUID());
                    contacts.add(contact);
                }
                booking.onContactsSelection(contacts);

            }
        } catch (Throwable e) {
            // Catches every Throwable from either path, logs the request code and the contact seen
            // so far, reports it and closes any open cursor.
            LogHelper.log(AppData.getInstance().getMemberNumber(), 500, "PinBooking" + requestCode, "requestCode:  contactNameFromContact: " + contactNameFromContact + " phoneNumberFromContact: " + phoneNumberFromContact + " Contact Selection Exception: " + e.toString());
            ExceptionHelper.handleException(this, e);
            if (cursor != null) {
                cursor.close();
            }
        }


    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "");

        // Disposes any booking request still pending so its observer does not run after the
        // activity is gone.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    /**
     * Handles the Done button: checks the form, resolves the share and contact methods from the
     * text shown in their fields, builds the Booking from the field values and starts doBooking.
     * Any exception, including one rethrown from doBooking, is logged, recorded and passed to
     * ExceptionHelper.
     */
    public void done() {
        if (binding != null && mViewModel != null) {

            try {
                if (AppData.getInstance().requireVerboseLogging()) {
                    try {
                        LogHelper.log(AppData.getInstance().getMemberNumber(), 0, "PinBooking", "Do Booking - Validate Form");
                    } catch (Exception e) {

                    }
                }

                if (!isFormValid()) {
                    DialogHelper.showAlertDialog(this, getResources().getString(R.string.details_toast_message), getResources().getString(R.string.details_toast_message));
                    return;
                }


                // The lookups match the field text against each option's tag, the same text the
                // dropdown listeners stored.
                final IShareVia shareVia = ShareManager.getInstance().getShareViaByTag(binding.shareBookingVia.getText().toString());
                ISelectContactVia selectContactVia = ContactManager.getInstance().getSelectContactViaByTag(binding.selectContactVia.getText().toString());
                // The customer ID comes from the active residence, not from the residence field's
                // text.
                String residence = ResidenceManager.getActiveResidence().realmGet$CustomerID();

                Log.d(TAG, "Active Residence: " + residence);

                if (AppData.getInstance().requireVerboseLogging()) {
                    try {
                        LogHelper.log(AppData.getInstance().getMemberNumber(), 0, "PinBooking", "Create Booking");
                    } catch (Exception e) {

                    }
                }


                Booking booking = mViewModel.getBooking()
                        .setBookingType(binding.bookingVisitorType.getText().toString())
                        .setBookingStartDate((Date) binding.startDate.getTag())
                        .setBookingEndDate((Date) binding.endDate.getTag())
                        .setCustomerID(residence)
                        .setMultiUsePin(binding.swMultiEntryPin.isChecked())
                        .setExtras("TotalAdults", "" + binding.pAdults.getValue())
                        .setExtras("TotalMinors", "" + binding.pMinors.getValue());


                // Purpose of visit is added only when one was chosen, either in the dropdown or
                // from the intent extra.
                if (mViewModel != null && !StringHelper.isNullOrEmpty(mViewModel.getPurposeOfVisit())) {
                    booking.setPurposeOfVisit(mViewModel.getPurposeOfVisit());
                }


                doBooking(booking, selectContactVia, shareVia);


            } catch (Exception e) {
                LogHelper.log(AppData.getInstance().getMemberNumber(), 500, "PinBooking", "Failed to Book Pin: " + e.toString());
                Crashlytics.getInstance().recordException(e);
                ExceptionHelper.handleException(this, e);
            }
        }
    }

    /**
     * Starts contact selection with the chosen method and registers a callback on the booking for
     * when contacts arrive. That callback adds the contacts, sends the booking request and passes
     * the result to BookingObserver with the share method and the request start time.
     */
    private void doBooking(Booking booking, ISelectContactVia selectContactVia, final IShareVia shareVia) throws Exception {
        if (AppData.getInstance().requireVerboseLogging()) {
            try {
                LogHelper.log(AppData.getInstance().getMemberNumber(), 0, "PinBooking", "Select Contact: " + selectContactVia.getTag()
                        + " Booking: " + booking.toString());
            } catch (Exception e) {

            }
        }
        try {
            booking.setOnContactSelectionListener(ContactManager.selectContacts(this, selectContactVia, (List<Contact> contacts) -> {

                        booking.addContacts(contacts);
                        // Time taken just before the request is built; BookingObserver receives it
                        // with the booking.
                        final long pinStartTime = System.currentTimeMillis();
                        if (AppData.getInstance().requireVerboseLogging()) {
                            try {
                                LogHelper.log(AppData.getInstance().getMemberNumber(), 0, "PinBooking", "Generate Pin: " + contacts.size());
                            } catch (Exception e) {

                            }
                        }

                        // The request fails with a timeout error if it does not finish within 10
                        // seconds. The dialog shows on subscribe and doFinally dismisses it on
                        // success, error or disposal.
                        Observable<Booking> pinObservable = mRepository.requestBooking(booking)
                                .timeout(10000, TimeUnit.MILLISECONDS)
                                .doOnSubscribe(disposable -> {
                                    dialog.show();
                                }).doFinally(() -> {
                                    dialog.dismiss();
                                });

                        // The subscription goes into the composite so onDestroy can dispose it.
                        disposable.add(pinObservable
                                .subscribeWith(new BookingObserver(this, shareVia, booking, pinStartTime)));
                    }
            ));
        } catch (Throwable e) {
            LogHelper.log(AppData.getInstance().getMemberNumber(), 500, "PinBooking", "Failed to Select Contact: " + e.toString());
            // done() handles the failure, as it does its own.
            throw e;
        }
    }


}
