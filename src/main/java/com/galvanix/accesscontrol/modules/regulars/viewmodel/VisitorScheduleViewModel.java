/*
 * Edits the schedule of one regular visitor on a detached copy, then sends the changes to the
 * repository. Construction starts a search by guid: it refreshes the regulars, searches, and posts
 * to onSearch. Most methods read mVisitor, which only bind sets, so bind must run before them.
 * Setters change the copy's date range, active days, per-day time codes, contact number and
 * biometric state. save turns the schedule into a map, converts time names to lookup codes, adds
 * the photo and number, sends the update, refreshes the regulars and posts onSave. All LiveData is
 * set with postValue, so background threads can emit, and onCleared cancels every pending
 * subscription.
 */
package com.galvanix.accesscontrol.modules.regulars.viewmodel;

import android.net.Uri;
import android.util.Log;

import androidx.core.util.Pair;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.regulars.data.RegularVisitorScheduleRepository;
import com.galvanix.accesscontrol.modules.regulars.data.RegularVisitorsRepository;
import com.galvanix.accesscontrol.modules.regulars.data.interfaces.IRegularVisitorRepository;
import com.galvanix.accesscontrol.modules.regulars.data.interfaces.IRegularVisitorScheduleRepository;
import com.galvanix.accesscontrol.modules.regulars.data.model.DateVerificationResult;
import com.galvanix.accesscontrol.modules.regulars.data.model.RegularVisitorSearchResult;
import com.galvanix.accesscontrol.modules.regulars.data.model.RemoveScheduleResult;
import com.galvanix.accesscontrol.modules.regulars.data.model.UpdateRegularResult;
import com.galvanix.accesscontrol.utils.Event;
import com.galvanix.accesscontrol.utils.ImageHelper;
import com.galvanix.accesscontrol.utils.PhoneNumberUtil;
import com.galvanix.openitemsdk.helpers.DateHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.models.RegularVisitorContract;
import com.galvanix.openitemsdk.repositories.LookupItemRepository;
import com.garbezo.openitemcore.lib.utils.RealmHelper;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Visitor ViewModel - non data bound object for the edit of Visitors
 */

public class VisitorScheduleViewModel extends ViewModel {

    private static final String TAG = "VisitorScheduleVM";
    /**
     * Lookup group name used both ways: save turns interval names into codes with it, and
     * getAdvancedIntervalAsString turns codes back into names.
     */
    public static final String c_15MinuteDailyIntervals = "15MinuteDailyIntervals";

    /**
     * Holds the remove and save subscriptions, so onCleared can cancel all of them at once.
     */
    private CompositeDisposable mDisposables = new CompositeDisposable();
    /**
     * Kept apart from mDisposables so that a new search can cancel only the previous search before
     * it starts.
     */
    private Disposable search;
    /**
     * Detached copy set by bind; every edit changes only this copy until save sends a map built
     * from it.
     */
    private RegularVisitorContract mVisitor;
    /**
     * Baseline hash, taken at bind and again after each successful save; isModified compares the
     * copy's current hash with it.
     */
    private String hash;
    private String mVehicleMake;
    private String mAmmenity;
    /**
     * Choice from the UI, written into the schedule only during save; the no-argument
     * isAdvancedSchedule reads the schedule, not this field.
     */
    private boolean isAdvancedSchedule;
    /**
     * Biometric choice from the UI; it is written into the schedule during save and also gates
     * isBiometricSchedule and both shouldShow methods.
     */
    private boolean isBiometric;
    /**
     * When true, hasCapturedBiometrics and validateBiometricSchedule both return true, even with
     * no photo or stored guid.
     */
    public boolean mBiometricOverride;
    /**
     * Marks changes that the visitor hash may not reflect, namely the photo capture and the
     * override; it is cleared after a successful save.
     */
    public boolean mModified;
    /**
     * Local path of a photo captured in this session; save encodes it only when it is non-empty.
     */
    public String mFacialPhotoImagePath;

    /**
     * onSearch carries a plain value; the other outputs wrap results in Event, which the observers
     * consume once each.
     */
    public MutableLiveData<RegularVisitorSearchResult> onSearch = new MutableLiveData<>();
    public MutableLiveData<Boolean> onEnableAdvancedSchedule = new MutableLiveData<>();
    public MutableLiveData<Boolean> onEnableBiometricSchedule = new MutableLiveData<>();
    public MutableLiveData<Event<String>> onFacialBiometricsCaptured = new MutableLiveData<>();
    public MutableLiveData<Event<RemoveScheduleResult>> onScheduleRemoved = new MutableLiveData<>();
    public MutableLiveData<Event<UpdateRegularResult>> onSave = new MutableLiveData<>();
    /**
     * Posted only when both dates are known, with start first and end second.
     */
    public MutableLiveData<Event<Pair<Date, Date>>> onDateRangeChange = new MutableLiveData<>();

    // Repositories
    private IRegularVisitorScheduleRepository mScheduleRepository = new RegularVisitorScheduleRepository();
    /**
     * Both repositories are created here and disposed and nulled in onCleared, so no call should
     * reach them after clearing.
     */
    private IRegularVisitorRepository mRegularsRepository = new RegularVisitorsRepository();

    /**
     * The search starts at construction, before any visitor is bound, so the screen gets data
     * through onSearch.
     */
    public VisitorScheduleViewModel(String guid) {
        init(guid);
    }

    /**
     * Initializes the ViewModel and makes a request to search for the visitor by guid
     *
     * @param guid
     */
    private void init(final String guid) {
        search(guid);
    }

    /**
     * This binds the ViewModel to an existing RegularVisitorContract instance. we make a copy of this instance to allow for management on a different thread.
     *
     * @param visitor
     */
    public void bind(RegularVisitorContract visitor) {
        // The hash is read from the detached copy, so later edits compare against this starting
        // state.
        mVisitor = RealmHelper.copyFromRealm(visitor);
        // Taking the baseline right after the copy means isModified stays false until an edit
        // changes the hash or sets mModified.
        hash = mVisitor.getHash();
    }

    /**
     * Requests the Regular Visitor Schedule by the Visitor's guid
     *
     * @param guid
     */
    public void search(final String guid) {
        // Cancelling the search still in flight keeps an older, slower search from posting after a
        // newer one.
        if (search != null && !search.isDisposed()) {
            search.dispose();
            search = null;
        }

        // Used only as a holder that carries a refresh error across the chain to both the success
        // and error handlers.
        final RegularVisitorSearchResult result = new RegularVisitorSearchResult(guid);

        // We first refresh the regulars and then search; a refresh error is recorded on the result and the search still runs
        search = mRegularsRepository.refresh(true)
                .subscribeOn(Schedulers.io())
                .doOnError(result::setException)
                .onErrorComplete()
                .andThen(mRegularsRepository.searchByGUID(guid)
                        .subscribeOn(AndroidSchedulers.mainThread()))
                .subscribe((response) -> {
                    // Copies any refresh error onto the result that was found, so the observer
                    // sees it even though the search itself succeeded.
                    response.setException(result.getException());
                    onSearch.postValue(response);
                }, (error) -> {
                    // A failed search still posts a result, built from the error (the refresh's,
                    // when that failed first), so the observer always gets exactly one emission
                    // per search.
                    onSearch.postValue(new RegularVisitorSearchResult(result.getException() != null ? result.getException() : error));
                });
    }

    /**
     * Enables the Advanced scheduling calendar view
     *
     * @param enabled
     */
    public void isAdvancedSchedule(boolean enabled) {
        // Ignored until a visitor with a schedule is bound; the flag reaches the stored schedule
        // only when save runs.
        if (mVisitor != null && mVisitor.realmGet$VisitorSchedule() != null) {
            this.isAdvancedSchedule = enabled;
            onEnableAdvancedSchedule.postValue(enabled);
        }
    }

    /**
     * Enables the biometric schedule
     *
     * @param enabled
     */
    public void isBiometricSchedule(boolean enabled) {
        if (mVisitor != null && mVisitor.realmGet$VisitorSchedule() != null) {
            enableBiometric(enabled);
        }
    }

    /**
     * Returns the value stored in the schedule, so a toggle made through
     * isAdvancedSchedule(boolean) shows here only after save has copied it in. It needs a bound
     * visitor with a schedule.
     */
    public boolean isAdvancedSchedule() {
        return mVisitor.realmGet$VisitorSchedule().realmGet$isAdvancedSchedule();
    }

    public Date getEndDate() {
        // Any exception, including one from an unbound visitor or a missing schedule, makes this
        // return null instead of throwing.
        try {
            return mVisitor.realmGet$VisitorSchedule().realmGet$EndDate();
        } catch (Exception ex) {
            return null;
        }
    }

    public Date getStartDate() {
        try {
            return mVisitor.realmGet$VisitorSchedule().realmGet$StartDate();
        } catch (Exception ex) {
            return null;
        }
    }

    public DateVerificationResult verifyScheduleDateRange(Date startDate, Date endDate) {
        /* The logic around date range is a bit complex in the event that the Regular Visitor Schedule has active days enabled.
         *
         * (Active days mean that certain days of the week are off, like only activate on weekends and all weekdays.)
         * 1. If repeat days are enabled and schedule is for less than 7days then an error result is returned
         * ** Active Days requires the schedule to be booked at least for a full week
         *
         * 2. If the schedule is larger than the maximum duration in days from the AppData then an error result is returned
         *
         */

        long days = DateHelper.getDaysInDateRange(startDate, endDate);
        // Repeat is kept current by setValidOnDay. For example, with Repeat on, a 5-day range
        // fails here; a 7-day range passes this check.
        if (mVisitor.realmGet$VisitorSchedule().realmGet$Repeat() && days < 7) {
            return new DateVerificationResult(new Exception("Invalid active days given date range. Please book for at least a week if using active days"));
        }

        // The limit is read from AppData on every call, and a range equal to it is accepted. For
        // example, with a limit of 30, a 31-day range fails and a 30-day range passes.
        if (days > AppData.getInstance().getMobileAppRegularsMaxDurationDays()) {
            return new DateVerificationResult(new Exception("Schedules can be booked for a maximum of: " + AppData.getInstance().getMobileAppRegularsMaxDurationDays()));
        }

        // A result built without an exception, returned when neither check fails.
        return new DateVerificationResult();
    }

    /**
     * The date is stored without calling verifyScheduleDateRange, so the caller has to check the
     * range. Any exception is swallowed.
     */
    public void setEndDate(Date date) {
        try {
            if (mVisitor == null || mVisitor.realmGet$VisitorSchedule() == null) {
                return;
            }

            mVisitor.realmGet$VisitorSchedule().realmSet$EndDate(date);
            // The event fires only if a start date is already stored.
            setOnDateRangeChange(mVisitor.realmGet$VisitorSchedule().realmGet$StartDate(), date);
        } catch (Exception ex) {
            // Do nothing
        }
    }

    public void setStartDate(Date date) {
        try {
            if (mVisitor == null || mVisitor.realmGet$VisitorSchedule() == null) {
                return;
            }
            // Stored even while the end date is null; in that case no range event is posted.
            mVisitor.realmGet$VisitorSchedule().realmSet$StartDate(date);
            setOnDateRangeChange(date, mVisitor.realmGet$VisitorSchedule().realmGet$EndDate());
        } catch (Exception ex) {
            // Do Nothing
        }
    }

    private void setOnDateRangeChange(final Date startDate, final Date endDate) {
        // When only one date is set, as after the first pick on an empty schedule, nothing is
        // posted.
        if (startDate == null || endDate == null) {
            return;
        }

        onDateRangeChange.postValue(new Event<>(new Pair<>(startDate, endDate)));
    }

    /**
     * Enables the schedule to run after hours
     *
     * @param enabled
     */
    public void enableAfterHours(boolean enabled) {
        if (mVisitor == null || mVisitor.realmGet$VisitorSchedule() == null) {
            return;
        }

        // Unlike the advanced and biometric flags, this writes straight to the schedule copy
        // instead of waiting for save.
        mVisitor.realmGet$VisitorSchedule().realmSet$AfterHours(enabled);
    }

    /**
     * Enables the biometric view
     *
     * @param enabled
     */
    public void enableBiometric(boolean enabled) {
        if (mVisitor != null && mVisitor.realmGet$VisitorSchedule() != null) {
            // Stored in isBiometric, which save writes into the schedule and which
            // shouldShowSimpleTimeConfiguration reads directly.
            this.isBiometric = enabled;
            onEnableBiometricSchedule.postValue(enabled);
        }
    }

    /**
     * Whether or not the Schedule is a Biometric schedule
     * Requires that the mobile app settings allow Facial biometrics enrollment, that the Self biometrics enrollment is allowed as well
     * And that the schedule is enabled for biometric enrollments.
     *
     * @return
     */
    public boolean isBiometricSchedule() {
        // Schedule is Biometric if all the following is true AND isBiometric passed to the schedule
        return (mVisitor != null &&
                mVisitor.realmGet$VisitorSchedule() != null &&
                AppData.getInstance().getMobileAppFacialEnrol() &&
                AppData.getInstance().getMobileAppFacialSelfEnrol() &&
                AppData.getInstance().hasBiometricVisitorSchedules() &&
                isBiometric);
    }

    /**
     * Validates if the schedule is a biometric schedule and if type has registered biometrics
     *
     * @return true if settings enabled and visitor has captured biometrics, or if overridden
     */
    public boolean validateBiometricSchedule() {
        // Unlike isBiometricSchedule, this does not check the isBiometric flag, and the override
        // alone is enough. For example, with all settings on, no photo, no stored guids and no
        // override, it returns false.
        return ((AppData.getInstance().getMobileAppFacialEnrol() &&
                AppData.getInstance().getMobileAppFacialSelfEnrol() &&
                AppData.getInstance().hasBiometricVisitorSchedules() &&
                hasCapturedBiometrics()) || mBiometricOverride);
    }

    /**
     * Returns whether an image path, existing remote guid or override allows return true
     *
     * @return
     */
    public boolean hasCapturedBiometrics() {
        // Checked in this order: a photo captured in this session, then the two stored photo
        // guids, then the override. When a local path is set, this returns before it touches
        // mVisitor.
        if (!StringHelper.isNullOrEmpty(mFacialPhotoImagePath)) {
            return true;
        }

        if (!StringHelper.isNullOrEmpty(mVisitor.realmGet$FacialTemplatePhotoGuid())) {
            return true;
        }

        if (!StringHelper.isNullOrEmpty(mVisitor.realmGet$NPRFacialTemplatePhotoGuid())) {
            return true;
        }

        if (mBiometricOverride) {
            return true;
        }

        return false;
    }

    /**
     * Prefixes the given visitor number with the default Country code prefix
     *
     * @param prefix
     * @param number
     * @return
     */
    public boolean setVisitorNumber(final String prefix, String number) {
        // An empty or null number skips the prefix logic, so the stored number is cleared.
        if (StringHelper.isNullOrEmpty(number)) {
            return setVisitorNumber(number);
        }

        // A leading zero is replaced by the prefix. For example, prefix "+44" with "07700 900123"
        // gives "+447700 900123", and the overload below then removes the space.
        if (number != null && number.startsWith("0")) {
            return setVisitorNumber(prefix + number.substring(1));
        }

        // If number already starts with our prefix it is used as is, if not then we prepend the Country Code
        if (number != null && number.length() >= prefix.length() && number.startsWith(prefix)) {
            return setVisitorNumber(number);
        } else {
            return setVisitorNumber(prefix + number);
        }
    }

    /**
     * Sets Visitors Number
     *
     * @param contactNumber
     */
    public boolean setVisitorNumber(String contactNumber) {
        // With no bound visitor, nothing is stored and false is returned.
        if (mVisitor == null) {
            return false;
        }

        // Override Mode does not check validity
        if (StringHelper.isNullOrEmpty(contactNumber)) {
            // Stores the empty or null value as given, with no validation.
            mVisitor.realmSet$ContactNumber(contactNumber);
            return true;
        }

        // Only plain spaces are removed before validation; any other separator is left for
        // PhoneNumberUtil to accept or reject.
        contactNumber = contactNumber.replaceAll(" ", "");

        // An invalid number leaves the stored number unchanged and returns false.
        if (mVisitor == null || !PhoneNumberUtil.validatePhoneNumber(contactNumber)) {
            return false;
        }

        // The number is stored without spaces, and save sends it as VisitorNumber.
        mVisitor.realmSet$ContactNumber(contactNumber);

        return true;
    }

    /**
     * Gets the Vehicle make lookup
     *
     * @return
     */
    public String[] getVehicleMake() {
        // Each lookup opens the default Realm and closes it through try-with-resources; any
        // failure is logged and leaves the empty array as the result.
        String[] makes = new String[0];
        // results
        try (Realm realm = Realm.getDefaultInstance()) {
            makes = LookupItemRepository.LookUpVehicleMake(realm);
        } catch (Exception ex) {
            Log.e(TAG, "[getVehicleMake](onException):" + ex.toString());
        }
        return makes;
    }

    public String[] getAdvancedScheduleIntervals() {
        // Same pattern as getVehicleMake: on failure the error is logged and the empty array is
        // returned.
        String[] times = new String[0];
        // results
        try (Realm realm = Realm.getDefaultInstance()) {
            times = LookupItemRepository.LookUpAdvancedScheduleTime(realm);
        } catch (Exception ex) {
            Log.e(TAG, "[getAdvancedScheduleIntervals](onException):" + ex.toString());
        }
        return times;
    }

    /**
     * Sets Vehicle Make
     */
    public void setVehicleMake(String make) {
        mVehicleMake = make;
    }

    /**
     * Sets Ammenity property
     */
    public void setAmmenity(String ammenity) {
        mAmmenity = ammenity;
    }

    /**
     * Gets the All Ammenities
     *
     * @return
     */
    public String[] getAmmenities() {
        // Same open, look up and close pattern as the other lookups, with the empty array as the
        // fallback.
        String[] ammenities = new String[0];
        // results
        try (Realm realm = Realm.getDefaultInstance()) {
            ammenities = LookupItemRepository.LookUpAmmentiies(realm);
        } catch (Exception ex) {
            Log.e(TAG, "[getAmmenities](onException):" + ex.toString());
        }
        return ammenities;
    }

    /*
     * Returns whether any advanced time code is set to something other than "-1,-1" or "Disabled"
     */
    public boolean isAdvancedRepeated() {
        // A day counts as set unless its code equals "-1,-1" or "Disabled", ignoring case; a null
        // code also counts as set. For example, Monday set to "All Day" returns true at once, and
        // the remaining days are not checked.
        if (!"-1,-1".equalsIgnoreCase(mVisitor.realmGet$VisitorSchedule().realmGet$MondayTimeCode()) && !"Disabled".equalsIgnoreCase(mVisitor.realmGet$VisitorSchedule().realmGet$MondayTimeCode())) {
            return true;
        }

        if (!"-1,-1".equalsIgnoreCase(mVisitor.realmGet$VisitorSchedule().realmGet$TuesdayTimeCode()) && !"Disabled".equalsIgnoreCase(mVisitor.realmGet$VisitorSchedule().realmGet$TuesdayTimeCode())) {
            return true;
        }

        if (!"-1,-1".equalsIgnoreCase(mVisitor.realmGet$VisitorSchedule().realmGet$WednesdayTimeCode()) && !"Disabled".equalsIgnoreCase(mVisitor.realmGet$VisitorSchedule().realmGet$WednesdayTimeCode())) {
            return true;
        }

        if (!"-1,-1".equalsIgnoreCase(mVisitor.realmGet$VisitorSchedule().realmGet$ThursdayTimeCode()) && !"Disabled".equalsIgnoreCase(mVisitor.realmGet$VisitorSchedule().realmGet$ThursdayTimeCode())) {
            return true;
        }

        if (!"-1,-1".equalsIgnoreCase(mVisitor.realmGet$VisitorSchedule().realmGet$FridayTimeCode()) && !"Disabled".equalsIgnoreCase(mVisitor.realmGet$VisitorSchedule().realmGet$FridayTimeCode())) {
            return true;
        }

        if (!"-1,-1".equalsIgnoreCase(mVisitor.realmGet$VisitorSchedule().realmGet$SaturdayTimeCode()) && !"Disabled".equalsIgnoreCase(mVisitor.realmGet$VisitorSchedule().realmGet$SaturdayTimeCode())) {
            return true;
        }

        if (!"-1,-1".equalsIgnoreCase(mVisitor.realmGet$VisitorSchedule().realmGet$SundayTimeCode()) && !"Disabled".equalsIgnoreCase(mVisitor.realmGet$VisitorSchedule().realmGet$SundayTimeCode())) {
            return true;
        }

        return false;
    }

    /*
     * Returns whether any day of the week is active
     */
    public boolean isRepeated() {
        // True when at least one day flag is on; setValidOnDay(Interval) uses it to recompute
        // Repeat.
        return mVisitor.realmGet$VisitorSchedule().realmGet$Monday() ||
                mVisitor.realmGet$VisitorSchedule().realmGet$Tuesday() ||
                mVisitor.realmGet$VisitorSchedule().realmGet$Wednesday() ||
                mVisitor.realmGet$VisitorSchedule().realmGet$Thursday() ||
                mVisitor.realmGet$VisitorSchedule().realmGet$Friday() ||
                mVisitor.realmGet$VisitorSchedule().realmGet$Saturday() ||
                mVisitor.realmGet$VisitorSchedule().realmGet$Sunday();
    }

    /**
     * Enum for time schedule
     */
    public enum TimeSchedule {
        /**
         * SHOW, HIDE and DISABLE are the results returned by shouldShowSimpleTimeConfiguration and
         * shouldShowAdvancedTimeConfiguration.
         */
        SHOW,
        HIDE,
        DISABLE
    }

    /**
     * Sets week interval restrictions on
     *
     * @param interval
     */
    public void setValidOnDay(Interval interval) {
        if (mVisitor == null || mVisitor.realmGet$VisitorSchedule() == null) {
            return;
        }

        // DISABLE has no case, so it changes no day. Repeat is recomputed afterwards, as the
        // per-day overload does.
        switch (interval) {
            case ALL_ACTIVE:
                mVisitor.realmGet$VisitorSchedule().realmSet$Monday(true);
                mVisitor.realmGet$VisitorSchedule().realmSet$Tuesday(true);
                mVisitor.realmGet$VisitorSchedule().realmSet$Wednesday(true);
                mVisitor.realmGet$VisitorSchedule().realmSet$Thursday(true);
                mVisitor.realmGet$VisitorSchedule().realmSet$Friday(true);
                mVisitor.realmGet$VisitorSchedule().realmSet$Saturday(true);
                mVisitor.realmGet$VisitorSchedule().realmSet$Sunday(true);
                break;
            case WEEKEND:
                mVisitor.realmGet$VisitorSchedule().realmSet$Monday(false);
                mVisitor.realmGet$VisitorSchedule().realmSet$Tuesday(false);
                mVisitor.realmGet$VisitorSchedule().realmSet$Wednesday(false);
                mVisitor.realmGet$VisitorSchedule().realmSet$Thursday(false);
                mVisitor.realmGet$VisitorSchedule().realmSet$Friday(false);
                mVisitor.realmGet$VisitorSchedule().realmSet$Saturday(true);
                mVisitor.realmGet$VisitorSchedule().realmSet$Sunday(true);
                break;
            case WEEKDAYS:
                mVisitor.realmGet$VisitorSchedule().realmSet$Monday(true);
                mVisitor.realmGet$VisitorSchedule().realmSet$Tuesday(true);
                mVisitor.realmGet$VisitorSchedule().realmSet$Wednesday(true);
                mVisitor.realmGet$VisitorSchedule().realmSet$Thursday(true);
                mVisitor.realmGet$VisitorSchedule().realmSet$Friday(true);
                mVisitor.realmGet$VisitorSchedule().realmSet$Saturday(false);
                mVisitor.realmGet$VisitorSchedule().realmSet$Sunday(false);
                break;
            case NONE:
                mVisitor.realmGet$VisitorSchedule().realmSet$Monday(false);
                mVisitor.realmGet$VisitorSchedule().realmSet$Tuesday(false);
                mVisitor.realmGet$VisitorSchedule().realmSet$Wednesday(false);
                mVisitor.realmGet$VisitorSchedule().realmSet$Thursday(false);
                mVisitor.realmGet$VisitorSchedule().realmSet$Friday(false);
                mVisitor.realmGet$VisitorSchedule().realmSet$Saturday(false);
                mVisitor.realmGet$VisitorSchedule().realmSet$Sunday(false);
                break;
        }
        // Repeat ends up true after ALL_ACTIVE, WEEKEND or WEEKDAYS and false after NONE; after
        // DISABLE it reflects the day flags that were already set.
        mVisitor.realmGet$VisitorSchedule().realmSet$Repeat(isRepeated());
    }

    /**
     * Sets the week day
     * Determines if Repeat is set to true or not
     *
     * @param day
     * @param value
     */
    public void setValidOnDay(Day day, boolean value) {
        if (mVisitor == null || mVisitor.realmGet$VisitorSchedule() == null) {
            return;
        }

        switch (day) {
            case MON:
                mVisitor.realmGet$VisitorSchedule().realmSet$Monday(value);
                break;
            case TUE:
                mVisitor.realmGet$VisitorSchedule().realmSet$Tuesday(value);
                break;
            case WED:
                mVisitor.realmGet$VisitorSchedule().realmSet$Wednesday(value);
                break;
            case THUR:
                mVisitor.realmGet$VisitorSchedule().realmSet$Thursday(value);
                break;
            case FRI:
                mVisitor.realmGet$VisitorSchedule().realmSet$Friday(value);
                break;
            case SAT:
                mVisitor.realmGet$VisitorSchedule().realmSet$Saturday(value);
                break;
            case SUN:
                mVisitor.realmGet$VisitorSchedule().realmSet$Sunday(value);
                break;
        }

        // Same test as isRepeated, written inline. For example, turning off Sunday when it is the
        // only active day sets Repeat to false, and verifyScheduleDateRange then stops requiring 7
        // days.
        mVisitor.realmGet$VisitorSchedule().realmSet$Repeat(mVisitor.realmGet$VisitorSchedule().realmGet$Monday() || mVisitor.realmGet$VisitorSchedule().realmGet$Tuesday() || mVisitor.realmGet$VisitorSchedule().realmGet$Wednesday() || mVisitor.realmGet$VisitorSchedule().realmGet$Thursday() || mVisitor.realmGet$VisitorSchedule().realmGet$Friday() || mVisitor.realmGet$VisitorSchedule().realmGet$Saturday() || mVisitor.realmGet$VisitorSchedule().realmGet$Sunday());
    }

    /**
     * Sets week interval restrictions on
     *
     * @param interval
     */
    public void setAdvancedTimeInterval(Interval interval) {
        // Writes interval names, which save treats as lookup names and converts to codes when the
        // schedule is advanced. DISABLE has no case here and changes nothing. There is no null
        // check, so a visitor with a schedule must be bound.
        switch (interval) {
            case ALL_ACTIVE:
                mVisitor.realmGet$VisitorSchedule().realmSet$MondayTimeCode("All Day");
                mVisitor.realmGet$VisitorSchedule().realmSet$TuesdayTimeCode("All Day");
                mVisitor.realmGet$VisitorSchedule().realmSet$WednesdayTimeCode("All Day");
                mVisitor.realmGet$VisitorSchedule().realmSet$ThursdayTimeCode("All Day");
                mVisitor.realmGet$VisitorSchedule().realmSet$FridayTimeCode("All Day");
                mVisitor.realmGet$VisitorSchedule().realmSet$SaturdayTimeCode("All Day");
                mVisitor.realmGet$VisitorSchedule().realmSet$SundayTimeCode("All Day");
                break;
            case WEEKEND:
                mVisitor.realmGet$VisitorSchedule().realmSet$MondayTimeCode("Disabled");
                mVisitor.realmGet$VisitorSchedule().realmSet$TuesdayTimeCode("Disabled");
                mVisitor.realmGet$VisitorSchedule().realmSet$WednesdayTimeCode("Disabled");
                mVisitor.realmGet$VisitorSchedule().realmSet$ThursdayTimeCode("Disabled");
                mVisitor.realmGet$VisitorSchedule().realmSet$FridayTimeCode("Disabled");
                mVisitor.realmGet$VisitorSchedule().realmSet$SaturdayTimeCode("All Day");
                mVisitor.realmGet$VisitorSchedule().realmSet$SundayTimeCode("All Day");
                break;
            case WEEKDAYS:
                mVisitor.realmGet$VisitorSchedule().realmSet$MondayTimeCode("All Day");
                mVisitor.realmGet$VisitorSchedule().realmSet$TuesdayTimeCode("All Day");
                mVisitor.realmGet$VisitorSchedule().realmSet$WednesdayTimeCode("All Day");
                mVisitor.realmGet$VisitorSchedule().realmSet$ThursdayTimeCode("All Day");
                mVisitor.realmGet$VisitorSchedule().realmSet$FridayTimeCode("All Day");
                mVisitor.realmGet$VisitorSchedule().realmSet$SaturdayTimeCode("Disabled");
                mVisitor.realmGet$VisitorSchedule().realmSet$SundayTimeCode("Disabled");
                break;
            case NONE:
                mVisitor.realmGet$VisitorSchedule().realmSet$MondayTimeCode("Disabled");
                mVisitor.realmGet$VisitorSchedule().realmSet$TuesdayTimeCode("Disabled");
                mVisitor.realmGet$VisitorSchedule().realmSet$WednesdayTimeCode("Disabled");
                mVisitor.realmGet$VisitorSchedule().realmSet$ThursdayTimeCode("Disabled");
                mVisitor.realmGet$VisitorSchedule().realmSet$FridayTimeCode("Disabled");
                mVisitor.realmGet$VisitorSchedule().realmSet$SaturdayTimeCode("Disabled");
                mVisitor.realmGet$VisitorSchedule().realmSet$SundayTimeCode("Disabled");
                break;
        }
    }

    /**
     * Sets the week day advanced time interval for Active Day for scheduling
     *
     * @param day
     * @param value
     */
    public void setAdvancedTimeInterval(Day day, String value) {
        // The value is stored as given; save maps it from name to code in the same way as the
        // interval overload does. A visitor with a schedule must be bound.
        switch (day) {
            case MON:
                mVisitor.realmGet$VisitorSchedule().realmSet$MondayTimeCode(value);
                break;
            case TUE:
                mVisitor.realmGet$VisitorSchedule().realmSet$TuesdayTimeCode(value);
                break;
            case WED:
                mVisitor.realmGet$VisitorSchedule().realmSet$WednesdayTimeCode(value);
                break;
            case THUR:
                mVisitor.realmGet$VisitorSchedule().realmSet$ThursdayTimeCode(value);
                break;
            case FRI:
                mVisitor.realmGet$VisitorSchedule().realmSet$FridayTimeCode(value);
                break;
            case SAT:
                mVisitor.realmGet$VisitorSchedule().realmSet$SaturdayTimeCode(value);
                break;
            case SUN:
                mVisitor.realmGet$VisitorSchedule().realmSet$SundayTimeCode(value);
                break;
        }
    }

    /**
     * Sets the biometric photo path if the file at the given uri exists
     *
     * @param path
     * @param uri
     */
    public void setFacialBiometrics(String path, Uri uri) {

        // Only the file at the uri's path is checked; the separate path argument is what gets
        // stored, encoded later, and posted.
        File file = new File(uri.getPath());
        if (file.exists()) {
            mFacialPhotoImagePath = path;
            onFacialBiometricsCaptured.postValue(new Event<>(path));
            // Set because a captured photo needs to count as a change whatever the visitor hash
            // contains.
            mModified = true;
        }
    }

    /**
     * Enum for days of the week
     */
    public enum Day {
        /**
         * Used by the per-day overloads of setValidOnDay and setAdvancedTimeInterval and by
         * getAdvancedIntervalAsString.
         */
        MON,
        TUE,
        WED,
        THUR,
        FRI,
        SAT,
        SUN
    }

    /**
     * Enum for week interval ranges
     */
    public enum Interval {
        ALL_ACTIVE,
        WEEKEND,
        WEEKDAYS,
        NONE,
        /**
         * No switch in this class has a case for DISABLE, so passing it changes no day.
         */
        DISABLE
    }

    public String getDateAsString(Date date) {
        try {
            // Formats the date as an ISO date only; any exception, such as one from a null date,
            // is logged and gives "".
            final DateFormat formatter = DateHelper.getISODateOnlyFormatter();
            return formatter.format(date);
        } catch (Exception ex) {
            Log.e(TAG, "[getDateAsString](onException): " + ex.toString());
            return "";
        }
    }

    public void remove() {
        // Read before subscribing so that the error path can report which schedule failed to be
        // removed; this needs a bound visitor.
        String guid = mVisitor.realmGet$VisitorSchedule().realmGet$VisitorScheduleGuid();
        // Success and failure each post one Event after a 500 ms delay; because the subscription
        // is in mDisposables, onCleared can cancel it.
        mDisposables.add(mScheduleRepository.remove(guid)
                .delay(500, TimeUnit.MILLISECONDS)
                .subscribe((result) -> {
                    onScheduleRemoved.postValue(new Event<>(result));
                }, (error) -> {
                    onScheduleRemoved.postValue(new Event<>(new RemoveScheduleResult(guid, error)));
                }));
    }

    /**
     * Saves the changes to the Schedule
     */
    public void save() {
        // With no visitor or schedule, nothing is sent and no onSave event is posted.
        if (mVisitor == null || mVisitor.realmGet$VisitorSchedule() == null) {
            return;
        }
        // The Realm is used only for the synchronous name-to-code lookups, which finish before the
        // block closes it; the update itself runs afterwards.
        try (Realm realm = Realm.getDefaultInstance()) {
            // The UI flags are copied into the schedule before toMap, so that the map carries
            // them.
            mVisitor.realmGet$VisitorSchedule().realmSet$isAdvancedSchedule(isAdvancedSchedule);
            mVisitor.realmGet$VisitorSchedule().realmSet$Biometric(isBiometric);

            HashMap<String, Object> map = mVisitor.realmGet$VisitorSchedule().toMap();
            // We want to translate names of the interval to code values

            if (mVisitor.realmGet$VisitorSchedule().realmGet$isAdvancedSchedule()) {
                // Each stored interval name is replaced by its code from the 15-minute interval
                // group; for example, a Monday value of "All Day" is sent as that item's code.
                map.put("Monday_TimeCode", LookupItemRepository.FindLookupItemCodeByGroupNameAndName(realm, c_15MinuteDailyIntervals, (String) map.get("Monday_TimeCode")));
                map.put("Tuesday_TimeCode", LookupItemRepository.FindLookupItemCodeByGroupNameAndName(realm, c_15MinuteDailyIntervals, (String) map.get("Tuesday_TimeCode")));
                map.put("Wednesday_TimeCode", LookupItemRepository.FindLookupItemCodeByGroupNameAndName(realm, c_15MinuteDailyIntervals, (String) map.get("Wednesday_TimeCode")));
                map.put("Thursday_TimeCode", LookupItemRepository.FindLookupItemCodeByGroupNameAndName(realm, c_15MinuteDailyIntervals, (String) map.get("Thursday_TimeCode")));
                map.put("Friday_TimeCode", LookupItemRepository.FindLookupItemCodeByGroupNameAndName(realm, c_15MinuteDailyIntervals, (String) map.get("Friday_TimeCode")));
                map.put("Saturday_TimeCode", LookupItemRepository.FindLookupItemCodeByGroupNameAndName(realm, c_15MinuteDailyIntervals, (String) map.get("Saturday_TimeCode")));
                map.put("Sunday_TimeCode", LookupItemRepository.FindLookupItemCodeByGroupNameAndName(realm, c_15MinuteDailyIntervals, (String) map.get("Sunday_TimeCode")));
            } else {
                // For a schedule that is not advanced, every day is sent as the code for
                // "Disabled"; only the map changes, and the stored time codes on the copy stay as
                // they are.
                map.put("Monday_TimeCode", LookupItemRepository.FindLookupItemCodeByGroupNameAndName(realm, c_15MinuteDailyIntervals, "Disabled"));
                map.put("Tuesday_TimeCode", LookupItemRepository.FindLookupItemCodeByGroupNameAndName(realm, c_15MinuteDailyIntervals, "Disabled"));
                map.put("Wednesday_TimeCode", LookupItemRepository.FindLookupItemCodeByGroupNameAndName(realm, c_15MinuteDailyIntervals, "Disabled"));
                map.put("Thursday_TimeCode", LookupItemRepository.FindLookupItemCodeByGroupNameAndName(realm, c_15MinuteDailyIntervals, "Disabled"));
                map.put("Friday_TimeCode", LookupItemRepository.FindLookupItemCodeByGroupNameAndName(realm, c_15MinuteDailyIntervals, "Disabled"));
                map.put("Saturday_TimeCode", LookupItemRepository.FindLookupItemCodeByGroupNameAndName(realm, c_15MinuteDailyIntervals, "Disabled"));
                map.put("Sunday_TimeCode", LookupItemRepository.FindLookupItemCodeByGroupNameAndName(realm, c_15MinuteDailyIntervals, "Disabled"));
            }

            // A photo is added only when one was captured in this session; otherwise the map has
            // no photo fields.
            if (!StringHelper.isNullOrEmpty(mFacialPhotoImagePath)) {
                // the image is sent as a base64 string
                String photoData = ImageHelper.convertToBase64(mFacialPhotoImagePath);
                // A fresh random UUID is used on each save, URL-encoded, and sent as the photo
                // guid.
                String photoName = StringHelper.UTF8URLEncode(UUID.randomUUID().toString());
                map.put("FacialTemplatePhotoData", photoData);
                map.put("FacialTemplatePhotoGuid", photoName);
            }

            // Whatever setVisitorNumber stored is sent, including an empty or null value.
            map.put("VisitorNumber", mVisitor.realmGet$ContactNumber());

            // After the update, the regulars are refreshed and the update's result is passed on;
            // if the refresh fails, the whole chain errors and onSave reports an error even though
            // the update succeeded.
            mDisposables.add(mRegularsRepository.update(mVisitor.realmGet$PersonIdentifier(), mVisitor.realmGet$VisitorGuid(), map)
                    .flatMap(result -> mRegularsRepository.refresh(true)
                            .andThen(Single.just(result)))
                    .delay(500, TimeUnit.MILLISECONDS)
                    .subscribe((result) -> {
                        // Resetting the baseline and clearing mModified makes isModified return
                        // false after a successful save.
                        hash = mVisitor.getHash();
                        mModified = false;
                        onSave.postValue(new Event<>(new UpdateRegularResult(mVisitor.realmGet$VisitorGuid(), mVisitor.realmGet$ContactNumber(), result)));
                    }, (error) -> {
                        // A result built only from the error, without the visitor's guid or
                        // number.
                        onSave.postValue(new Event<>(new UpdateRegularResult(error)));
                    }));
        } catch (Exception ex) {
            // Failures that happen before the update is sent, such as opening the Realm, a lookup
            // or the photo encoding, are reported through onSave instead of being thrown.
            onSave.postValue(new Event<>(new UpdateRegularResult(ex)));
        }
    }

    /*
     * Checks if should be shown or not
     */
    public TimeSchedule shouldShowSimpleTimeConfiguration() {
        if (mVisitor == null || mVisitor.realmGet$VisitorSchedule() == null) {
            return TimeSchedule.HIDE;
        }

        // This reads the raw flag, whereas the advanced check uses isBiometricSchedule, which also
        // requires the AppData settings. With the flag on and the settings off, both methods
        // return HIDE.
        if (isBiometric) {
            return TimeSchedule.HIDE;
        }

        // We only support active days if the viewable schedule is for 7 days or greater. If less than 7 days then we disable the view
        long days = DateHelper.getDaysInDateRange(mVisitor.realmGet$VisitorSchedule().realmGet$StartDate(), mVisitor.realmGet$VisitorSchedule().realmGet$EndDate());
        // For example, a 3-day range gives DISABLE and a 10-day range gives SHOW.
        if (days < 7) {
            return TimeSchedule.DISABLE;
        }

        return TimeSchedule.SHOW;
    }

    /*
     * Checks if should be shown or not
     */
    public TimeSchedule shouldShowAdvancedTimeConfiguration() {
        if (mVisitor == null || mVisitor.realmGet$VisitorSchedule() == null) {
            return TimeSchedule.HIDE;
        }

        // Advanced time configuration is offered only for biometric schedules, with the same 7-day
        // threshold as the simple configuration.
        if (isBiometricSchedule()) {
            long days = DateHelper.getDaysInDateRange(mVisitor.realmGet$VisitorSchedule().realmGet$StartDate(), mVisitor.realmGet$VisitorSchedule().realmGet$EndDate());
            if (days < 7) {
                return TimeSchedule.DISABLE;
            }
            return TimeSchedule.SHOW;
        }

        return TimeSchedule.HIDE;
    }

    public String getAdvancedIntervalAsString(Day day) {
        // Turns the stored code back into its display name; any exception, including one from an
        // unbound visitor, gives "".
        try (Realm realm = Realm.getDefaultInstance()) {
            switch (day) {
                case MON:
                    return LookupItemRepository.FindLookupItemNameByGroupNameAndCode(realm, c_15MinuteDailyIntervals, mVisitor.realmGet$VisitorSchedule().realmGet$MondayTimeCode());
                case TUE:
                    return LookupItemRepository.FindLookupItemNameByGroupNameAndCode(realm, c_15MinuteDailyIntervals, mVisitor.realmGet$VisitorSchedule().realmGet$TuesdayTimeCode());
                case WED:
                    return LookupItemRepository.FindLookupItemNameByGroupNameAndCode(realm, c_15MinuteDailyIntervals, mVisitor.realmGet$VisitorSchedule().realmGet$WednesdayTimeCode());
                case THUR:
                    return LookupItemRepository.FindLookupItemNameByGroupNameAndCode(realm, c_15MinuteDailyIntervals, mVisitor.realmGet$VisitorSchedule().realmGet$ThursdayTimeCode());
                case FRI:
                    return LookupItemRepository.FindLookupItemNameByGroupNameAndCode(realm, c_15MinuteDailyIntervals, mVisitor.realmGet$VisitorSchedule().realmGet$FridayTimeCode());
                case SAT:
                    return LookupItemRepository.FindLookupItemNameByGroupNameAndCode(realm, c_15MinuteDailyIntervals, mVisitor.realmGet$VisitorSchedule().realmGet$SaturdayTimeCode());
                case SUN:
                    return LookupItemRepository.FindLookupItemNameByGroupNameAndCode(realm, c_15MinuteDailyIntervals, mVisitor.realmGet$VisitorSchedule().realmGet$SundayTimeCode());
            }
        } catch (Exception ex) {
            return "";
        }
        return "";
    }

    /**
     * Determines whether changes have been made to the current visitors
     *
     * @return true - has changed
     */
    public boolean isModified() {
        // mModified covers the override and photo changes; an unbound visitor always reports no
        // change.
        return mVisitor != null && (!mVisitor.getHash().equals(hash) || mModified);
    }

    /**
     * Gets Contact Number
     *
     * @return
     */
    public String getContactNumber() {
        try {
            // Any exception, such as one from an unbound visitor, gives "".
            return mVisitor.realmGet$ContactNumber();
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Sets whether the owner has overriden capturing of a biometric.
     *
     * @param override
     */
    public void setBiometricOverride(boolean override) {
        this.mBiometricOverride = override;
        mModified = true; // set modified to true has the user has changed the override status.
    }

    /**
     * Gets the visitor Facial Image Path
     *
     * @return
     */
    public String getVisitorFacialImagePath() {
        // The stored facial guid is preferred over the NPR guid, and "" is returned when neither
        // is set; a local photo is available from getFacialImagePath instead.
        if (!StringHelper.isNullOrEmpty(mVisitor.realmGet$FacialTemplatePhotoGuid())) {
            return mVisitor.realmGet$FacialTemplatePhotoGuid();
        } else if (!StringHelper.isNullOrEmpty(mVisitor.realmGet$NPRFacialTemplatePhotoGuid())) {
            return mVisitor.realmGet$NPRFacialTemplatePhotoGuid();
        }
        return "";
    }

    /**
     * Returns Consumer Facial path
     *
     * @return
     */
    public String getFacialImagePath() {
        // Null until setFacialBiometrics finds the file at the given uri.
        return mFacialPhotoImagePath;
    }

    /**
     * Gets Visitors notification message
     *
     * @return
     */
    public String getNotification() {
        // Check if null.
        if (mVisitor.realmGet$VisitorSchedule().realmGet$Comments() == null) {
            // A null comment is returned as "", but a visitor with a schedule must still be bound.
            return "";
        }

        return mVisitor.realmGet$VisitorSchedule().realmGet$Comments();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // The null checks make a repeated call to onCleared harmless, because each field is nulled
        // after it is disposed.
        if (mRegularsRepository != null) {
            mRegularsRepository.dispose();
            mRegularsRepository = null;
        }

        if (mScheduleRepository != null) {
            mScheduleRepository.dispose();
            mScheduleRepository = null;
        }

        // Disposing the composite cancels any pending remove or save, so their delayed results are
        // never posted after clearing. The search is held apart from it, and is disposed too.
        if (mDisposables != null && !mDisposables.isDisposed()) {
            mDisposables.dispose();
            mDisposables = null;
        }

        // Cancels a search still in flight, so that it never posts to onSearch after clearing.
        if (search != null && !search.isDisposed()) {
            search.dispose();
            search = null;
        }
    }
}
