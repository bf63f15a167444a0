/*
 * Edits one regular's schedule in a dialog whose view model is keyed by the visitor GUID in the
 * arguments. When the search result arrives, onSearch binds the visitor and fills the views once
 * while mFilling is set, so their listeners don't push the stored values back. From then on each
 * control forwards its change to the view model, and the view model's LiveData events call render
 * to redraw the dates and enable or hide parts of the form. Save and Remove show the loading view
 * and call the view model; its onSave or onScheduleRemoved event reaches done, which either
 * returns to the form with the error or sets the fragment result and dismisses. The loading, error
 * and form views take turns through show.
 */
package com.galvanix.accesscontrol.modules.regulars;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.databinding.FragmentVisitorScheduleDetailsBinding;
import com.galvanix.accesscontrol.lib.sharing.ShareManager;
import com.galvanix.accesscontrol.modules.regulars.data.model.DateVerificationResult;
import com.galvanix.accesscontrol.modules.regulars.data.model.RegularVisitorSearchResult;
import com.galvanix.accesscontrol.modules.regulars.data.model.RemoveScheduleResult;
import com.galvanix.accesscontrol.modules.regulars.data.model.UpdateRegularResult;
import com.galvanix.accesscontrol.modules.regulars.viewmodel.VisitorScheduleViewModel;
import com.galvanix.accesscontrol.modules.regulars.viewmodel.VisitorScheduleViewModel.Day;
import com.galvanix.accesscontrol.modules.regulars.viewmodel.VisitorScheduleViewModel.Interval;
import com.galvanix.accesscontrol.modules.regulars.viewmodel.VisitorScheduleViewModel.TimeSchedule;
import com.galvanix.accesscontrol.modules.regulars.viewmodel.VisitorScheduleViewModelFactory;
import com.galvanix.accesscontrol.utils.Event;
import com.galvanix.openitemsdk.helpers.DateHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.VisitorScheduleContract;
import com.galvanix.openitemsdk.models.RegularVisitorContract;
import com.garbezo.openitemcore.lib.utils.SnackbarHelper;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * A regular visitor's schedule, edited through VisitorScheduleViewModel: the visitor's number, the
 * dates, after hours, biometric access with the visitor's photo, the days (simple) or each day's
 * time interval (advanced, shown for a biometric schedule), vehicle make and amenity; Save sends it,
 * Remove removes it. Both set the RESULT_CHANGED fragment result and close the editor.
 */
public class VisitorScheduleFragment extends DialogFragment {

    /**
     * RegularsActivity shows the dialog under this tag and listens for RESULT_CHANGED, reading the
     * message under RESULT_MESSAGE.
     */
    public static final String TAG = "VisitorSchedule";
    public static final String RESULT_CHANGED = "VisitorScheduleChanged";
    public static final String RESULT_MESSAGE = "Message";
    private static final String ARG_VISITOR_GUID = "VisitorGuid";
    /**
     * Index i names the same day here, in daySwitches() and in dayIntervals(), with 0 as Monday,
     * which isIn also assumes.
     */
    private static final Day[] DAYS = Day.values();

    private FragmentVisitorScheduleDetailsBinding binding;
    private VisitorScheduleViewModel viewModel;
    /**
     * Set when camera permission is granted and read when the photo comes back.
     */
    private File mPhotoFile;
    /** Set while the views are filled from the schedule, so their listeners change nothing. */
    private boolean mFilling;

    /**
     * Launchers are registered as fields because registerForActivityResult must be called before
     * the fragment is created. The camera reports true only when it wrote the photo, and only then
     * do the path and file URI reach the view model.
     */
    private final ActivityResultLauncher<Uri> mTakePhoto = registerForActivityResult(new ActivityResultContracts.TakePicture(), taken -> {
        if (Boolean.TRUE.equals(taken)) {
            viewModel.setFacialBiometrics(mPhotoFile.getAbsolutePath(), Uri.fromFile(mPhotoFile));
        }
    });
    /**
     * A denied permission does nothing. Granted, each photo gets a new uniquely named file in the
     * app's files directory, handed to the camera as a content URI from the FileProvider at the
     * package name plus ".fileprovider".
     */
    private final ActivityResultLauncher<String> mCameraPermission = registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
        if (Boolean.TRUE.equals(granted)) {
            mPhotoFile = new File(requireContext().getFilesDir(), "regular-" + UUID.randomUUID() + ".jpg");
            mTakePhoto.launch(FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".fileprovider", mPhotoFile));
        }
    });

    /**
     * The GUID goes into the arguments so that it is still there when the fragment is recreated.
     */
    public static VisitorScheduleFragment newInstance(String visitorGuid) {
        VisitorScheduleFragment fragment = new VisitorScheduleFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_VISITOR_GUID, visitorGuid);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppTheme);
        // Scoped to this fragment, the view model survives configuration changes and keeps unsaved
        // edits.
        viewModel = new ViewModelProvider(this, new VisitorScheduleViewModelFactory(requireArguments().getString(ARG_VISITOR_GUID)))
                .get(VisitorScheduleViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentVisitorScheduleDetailsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    /**
     * A new array on each call, Monday first, in the same order as DAYS.
     */
    private CompoundButton[] daySwitches() {
        return new CompoundButton[]{binding.mon, binding.tues, binding.wed, binding.thurs, binding.fri, binding.sat, binding.sun};
    }

    private AutoCompleteTextView[] dayIntervals() {
        return new AutoCompleteTextView[]{binding.dMondayTimeSchedule, binding.dTuesdayTimeSchedule, binding.dWednesdayTimeSchedule,
                binding.dThursdayTimeSchedule, binding.dFridayTimeSchedule, binding.dSaturdayTimeSchedule, binding.dSundayTimeSchedule};
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        binding.btnBack.setOnClickListener(v -> dismiss());
        // Searches again for the same GUID; the result arrives through onSearch like the first
        // one.
        binding.btnRetry.setOnClickListener(v -> {
            show(binding.loading);
            viewModel.search(requireArguments().getString(ARG_VISITOR_GUID));
        });
        binding.tvScheduleMaxDays.setText(getString(R.string.schedule_max_days, AppData.getInstance().getMobileAppRegularsMaxDurationDays()));
        // The biometric section is shown only when facial enrolment, facial self-enrolment and
        // biometric visitor schedules are all enabled.
        binding.biometricSchedule.setVisibility(AppData.getInstance().getMobileAppFacialEnrol() && AppData.getInstance().getMobileAppFacialSelfEnrol()
                && AppData.getInstance().hasBiometricVisitorSchedules() ? View.VISIBLE : View.GONE);
        binding.etStartDate.setOnClickListener(v -> pickDate(true));
        binding.etEndDate.setOnClickListener(v -> pickDate(false));
        binding.chkAfterHours.setOnCheckedChangeListener((button, checked) -> {
            // Skipped while onSearch fills the form, so only a user's change reaches the view
            // model.
            if (!mFilling) {
                viewModel.enableAfterHours(checked);
            }
        });
        // The advanced (time interval) schedule is what a biometric schedule shows, so the two go together.
        binding.chkEnableBiometricAccess.setOnCheckedChangeListener((button, checked) -> {
            if (!mFilling) {
                viewModel.isBiometricSchedule(checked);
                viewModel.isAdvancedSchedule(checked);
            }
        });
        CompoundButton[] switches = daySwitches();
        AutoCompleteTextView[] intervals = dayIntervals();
        for (int i = 0; i < DAYS.length; i++) {
            final Day day = DAYS[i];
            final AutoCompleteTextView interval = intervals[i];
            // Each listener captures its own day, so a switch changes only that day in the view
            // model.
            switches[i].setOnCheckedChangeListener((button, checked) -> {
                if (!mFilling) {
                    viewModel.setValidOnDay(day, checked);
                }
            });
            // The options come from the view model, and the chosen text goes back to it as the
            // day's interval name.
            interval.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, viewModel.getAdvancedScheduleIntervals()));
            interval.setOnItemClickListener((parent, row, position, id) ->
                    viewModel.setAdvancedTimeInterval(day, (String) interval.getAdapter().getItem(position)));
        }
        // The three simple buttons set whole sets of days; the three below set every day's
        // interval.
        binding.repeatDaysAllSimple.setOnClickListener(v -> setDays(Interval.ALL_ACTIVE));
        binding.repeatDaysWeekdaysSimple.setOnClickListener(v -> setDays(Interval.WEEKDAYS));
        binding.repeatDaysWeekendsSimple.setOnClickListener(v -> setDays(Interval.WEEKEND));
        binding.repeatDaysAll.setOnClickListener(v -> setIntervals(Interval.ALL_ACTIVE));
        binding.repeatDaysWeekdays.setOnClickListener(v -> setIntervals(Interval.WEEKDAYS));
        binding.repeatDaysWeekends.setOnClickListener(v -> setIntervals(Interval.WEEKEND));
        binding.dVehicleMake.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, viewModel.getVehicleMake()));
        binding.dVehicleMake.setOnItemClickListener((parent, row, position, id) -> viewModel.setVehicleMake((String) parent.getItemAtPosition(position)));
        binding.dVisitVenues.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, viewModel.getAmmenities()));
        binding.dVisitVenues.setOnItemClickListener((parent, row, position, id) -> viewModel.setAmmenity((String) parent.getItemAtPosition(position)));
        // Takes the photo in two steps: the permission request, then the camera in
        // mCameraPermission's callback.
        binding.ivVisitorFacialEnrollmentPhoto.setOnClickListener(v -> mCameraPermission.launch(Manifest.permission.CAMERA));
        binding.btnShare.setOnClickListener(v -> ShareManager.showShareViaActionSheet(getChildFragmentManager(), viewModel.getContactNumber(), viewModel.getNotification()));
        binding.btnSubmitRequest.setOnClickListener(v -> save());
        binding.btnScheduleDelete.setOnClickListener(v -> {
            // The removal's outcome arrives through onScheduleRemoved and is handled by done.
            binding.loadMessage.setText(R.string.schedule_removing);
            show(binding.loading);
            viewModel.remove();
        });

        // Observers are tied to the view's lifecycle, so none of them runs after onDestroyView has
        // cleared the binding.
        viewModel.onSearch.observe(getViewLifecycleOwner(), this::onSearch);
        viewModel.onDateRangeChange.observe(getViewLifecycleOwner(), event -> render());
        viewModel.onEnableBiometricSchedule.observe(getViewLifecycleOwner(), enabled -> render());
        viewModel.onFacialBiometricsCaptured.observe(getViewLifecycleOwner(), event -> {
            // LiveData hands its last value to each new observer, so this check keeps a handled
            // event from setting the photo again.
            if (!event.isHandled()) {
                binding.ivVisitorFacialPhoto.setImageBitmap(BitmapFactory.decodeFile(event.getEvent()));
                render();
            }
        });
        viewModel.onSave.observe(getViewLifecycleOwner(), event -> {
            if (!event.isHandled()) {
                UpdateRegularResult result = event.getEvent();
                // The save's own message becomes the result message that the activity shows.
                done(result.getException(), result.getMessage());
            }
        });
        viewModel.onScheduleRemoved.observe(getViewLifecycleOwner(), (Event<RemoveScheduleResult> event) -> {
            if (!event.isHandled()) {
                // A removal carries no message of its own, so the fixed removed text is sent
                // instead.
                done(event.getEvent().getException(), getString(R.string.schedule_removed));
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that the dialog's views are not held after they are destroyed; render checks
        // for this.
        binding = null;
    }

    /**
     * At most one of the three views is visible; any other view passed in hides all three.
     */
    private void show(View state) {
        binding.loading.setVisibility(state == binding.loading ? View.VISIBLE : View.GONE);
        binding.exception.setVisibility(state == binding.exception ? View.VISIBLE : View.GONE);
        binding.schedule.setVisibility(state == binding.schedule ? View.VISIBLE : View.GONE);
    }

    private void onSearch(RegularVisitorSearchResult result) {
        RegularVisitorContract visitor = result.getVisitor();
        // A visitor with no schedule can't be edited here either, so both cases show the error
        // page, with the exception's message when there is one.
        if (visitor == null || visitor.realmGet$VisitorSchedule() == null) {
            if (result.getException() != null) {
                binding.textView13.setText(result.getException().getMessage());
            }
            show(binding.exception);
            return;
        }
        // Binding comes first, because the interval names, contact number and dates read below
        // come from the view model.
        viewModel.bind(visitor);
        // Loaded day intervals hold the server's codes, edited ones names, and save() reads them all
        // as names: each day is set to its name once, so a day left alone keeps its time.
        String[] names = new String[DAYS.length];
        for (int i = 0; i < DAYS.length; i++) {
            names[i] = viewModel.getAdvancedIntervalAsString(DAYS[i]);
            // Days without a name are left unset, so their dropdowns stay empty.
            if (!StringHelper.isNullOrEmpty(names[i])) {
                viewModel.setAdvancedTimeInterval(DAYS[i], names[i]);
            }
        }
        // save() writes the view model's advanced and biometric switches into the schedule: they
        // start as the stored schedule has them.
        VisitorScheduleContract schedule = visitor.realmGet$VisitorSchedule();
        viewModel.isAdvancedSchedule(schedule.realmGet$isAdvancedSchedule());
        viewModel.isBiometricSchedule(schedule.realmGet$Biometric());

        // Every setChecked below would otherwise fire its listener and send the stored value back
        // into the view model.
        mFilling = true;
        binding.tvVisitorName.setText(visitor.realmGet$VisitorName());
        binding.tvIdentifier.setText(StringHelper.maskPersonIdentifier(visitor.realmGet$PersonIdentifier()));
        binding.etVisitorNumber.setText(viewModel.getContactNumber());
        binding.chkAfterHours.setChecked(schedule.realmGet$AfterHours());
        binding.chkEnableBiometricAccess.setChecked(schedule.realmGet$Biometric());
        boolean[] days = {schedule.realmGet$Monday(), schedule.realmGet$Tuesday(), schedule.realmGet$Wednesday(),
                schedule.realmGet$Thursday(), schedule.realmGet$Friday(), schedule.realmGet$Saturday(), schedule.realmGet$Sunday()};
        for (int i = 0; i < DAYS.length; i++) {
            daySwitches()[i].setChecked(days[i]);
            // Passing false sets the text without filtering, so no dropdown opens while the form
            // fills.
            dayIntervals()[i].setText(names[i], false);
        }
        mFilling = false;
        // The form is shown before render, which then sets the dates and enables the parts that
        // apply.
        show(binding.schedule);
        render();
    }

    /** Shows the dates and the parts of the schedule that apply now. */
    private void render() {
        // Returns when the view is gone or when no schedule has been bound yet, since there is no
        // start date to show.
        if (binding == null || viewModel.getStartDate() == null) {
            return;
        }
        binding.etStartDate.setText(viewModel.getDateAsString(viewModel.getStartDate()));
        binding.etEndDate.setText(viewModel.getDateAsString(viewModel.getEndDate()));
        // HIDE hides a section, DISABLE shows it with its hint and its controls disabled, and SHOW
        // enables its controls without the hint.
        TimeSchedule simple = viewModel.shouldShowSimpleTimeConfiguration();
        binding.lScheduleRepeat.setVisibility(simple == TimeSchedule.HIDE ? View.GONE : View.VISIBLE);
        binding.SimpleTimeScheduleHint.setVisibility(simple == TimeSchedule.DISABLE ? View.VISIBLE : View.GONE);
        enable(simple == TimeSchedule.SHOW, binding.repeatDaysAllSimple, binding.repeatDaysWeekdaysSimple, binding.repeatDaysWeekendsSimple);
        enable(simple == TimeSchedule.SHOW, daySwitches());
        TimeSchedule advanced = viewModel.shouldShowAdvancedTimeConfiguration();
        binding.repeat.setVisibility(advanced == TimeSchedule.HIDE ? View.GONE : View.VISIBLE);
        binding.AdvancedTimeScheduleHint.setVisibility(advanced == TimeSchedule.DISABLE ? View.VISIBLE : View.GONE);
        enable(advanced == TimeSchedule.SHOW, binding.repeatDaysAll, binding.repeatDaysWeekdays, binding.repeatDaysWeekends);
        enable(advanced == TimeSchedule.SHOW, dayIntervals());
        binding.ivVisitorFacialEnrollmentPhoto.setVisibility(viewModel.isBiometricSchedule() ? View.VISIBLE : View.GONE);
        // The border shows a captured photo, and the indicator shows that a photo path is set.
        binding.ivBorder.setVisibility(viewModel.hasCapturedBiometrics() ? View.VISIBLE : View.GONE);
        binding.ivUploadIndicator.setVisibility(viewModel.getFacialImagePath() != null ? View.VISIBLE : View.GONE);
        // Sharing is offered only when the view model has notification text.
        binding.btnShare.setVisibility(viewModel.getNotification().isEmpty() ? View.GONE : View.VISIBLE);
    }

    private static void enable(boolean enabled, View... views) {
        for (View view : views) {
            view.setEnabled(enabled);
        }
    }

    /** Whether a day (0 = Monday) is in the interval's days. */
    private static boolean isIn(Interval interval, int day) {
        // ALL_ACTIVE holds for every day. WEEKDAYS: Friday (4) gives true == true, so in; Saturday
        // (5) gives true == false, so out. WEEKEND: Saturday (5) gives false == false, so in;
        // Wednesday (2) gives false == true, so out.
        return interval == Interval.ALL_ACTIVE || (interval == Interval.WEEKDAYS) == (day < 5);
    }

    private void setDays(Interval interval) {
        // The view model is set first; each switch that changes then fires its listener too,
        // sending the same value for that day again.
        viewModel.setValidOnDay(interval);
        for (int i = 0; i < DAYS.length; i++) {
            daySwitches()[i].setChecked(isIn(interval, i));
        }
    }

    private void setIntervals(Interval interval) {
        viewModel.setAdvancedTimeInterval(interval);
        for (int i = 0; i < DAYS.length; i++) {
            // Setting text does not fire the item-click listener, so only the call above changes
            // the schedule; the labels are written to match it.
            dayIntervals()[i].setText(isIn(interval, i) ? "All Day" : "Disabled", false);
        }
    }

    private void pickDate(boolean start) {
        Calendar calendar = Calendar.getInstance();
        // The picker opens on the date being changed, and its month, like Calendar's, counts from
        // zero.
        calendar.setTime(start ? viewModel.getStartDate() : viewModel.getEndDate());
        new DatePickerDialog(requireContext(), (picker, year, month, day) -> {
            Date date = DateHelper.getDate(year, month, day);
            // A new start date starts at midnight and a new end date ends just before midnight;
            // the other end of the range stays as it is.
            Date startDate = start ? DateHelper.setTimeToMidnight(date) : viewModel.getStartDate();
            Date endDate = start ? viewModel.getEndDate() : DateHelper.setTimeToJustBeforeMidnight(date);
            // The range is checked before anything is stored, so an invalid pick shows its message
            // and leaves both dates unchanged.
            DateVerificationResult result = viewModel.verifyScheduleDateRange(startDate, endDate);
            if (!result.isValid()) {
                SnackbarHelper.showExceptionSnackbar(binding.anchor, result.getException().getMessage());
            } else if (start) {
                viewModel.setStartDate(startDate);
            } else {
                viewModel.setEndDate(endDate);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void save() {
        // The number is checked with the country-code prefix; on failure the error under the field
        // stays shown and nothing is sent.
        boolean valid = viewModel.setVisitorNumber(getString(R.string.regulars_country_code_prefix), String.valueOf(binding.etVisitorNumber.getText()).trim());
        binding.mobileNumberException.setVisibility(valid ? View.GONE : View.VISIBLE);
        if (!valid) {
            return;
        }
        // A biometric schedule that fails its check asks first: Save anyway sets the override and
        // submits, while Cancel leaves the form as it is.
        if (viewModel.isBiometricSchedule() && !viewModel.validateBiometricSchedule()) {
            new AlertDialog.Builder(requireContext())
                    .setMessage(R.string.schedule_no_photo)
                    .setPositiveButton(R.string.schedule_save_anyway, (dialog, which) -> {
                        viewModel.setBiometricOverride(true);
                        submit();
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            return;
        }
        submit();
    }

    private void submit() {
        binding.loadMessage.setText(R.string.schedule_saving);
        // The result arrives later as an onSave event, which done handles.
        show(binding.loading);
        viewModel.save();
    }

    /** After a save or a removal: the failure is shown, a success closes the editor. */
    private void done(Throwable error, String message) {
        // On failure the form comes back with its edits, so the user can correct them and try
        // again.
        if (error != null) {
            show(binding.schedule);
            SnackbarHelper.showExceptionSnackbar(binding.anchor, error.getMessage());
            return;
        }
        Bundle result = new Bundle();
        result.putString(RESULT_MESSAGE, message);
        // The parent fragment manager is the one that showed this dialog, where RegularsActivity
        // registered its listener.
        getParentFragmentManager().setFragmentResult(RESULT_CHANGED, result);
        dismiss();
    }
}
