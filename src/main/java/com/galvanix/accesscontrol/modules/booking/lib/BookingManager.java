/*
 * Creates bookings stamped with the active customer ID and gives limits read from AppData through
 * static methods. It also keeps the advanced form's last choices as strings in a private
 * SharedPreferences file. init stores the application context, and getInstance builds the shared
 * instance from that context or from the application's own one. getInstance also rebuilds the
 * instance whenever that context changes.
 */
package com.galvanix.accesscontrol.modules.booking.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galvanix.accesscontrol.AccessControlApplication;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.booking.lib.symptoms.VisitorSymptom;

/**
 * Makes bookings, gives the configuration's booking limits, and remembers the advanced booking
 * form's last choices. The statics read the configuration only, so they work before init.
 */
public class BookingManager {

    private static final String PREFS = "BookingManager";

    /** The booking types this app books: the visitor symptom and the advanced form's visitor types. */
    public static final String[] c_BookingTypes = {new VisitorSymptom().getSymptom(), "Pedestrian", "Contractor"};

    /**
     * Set by init to the application context, so no activity is kept alive by it.
     */
    private static Context sContext;
    private static BookingManager sInstance;

    private final Context mContext;
    private final SharedPreferences mPrefs;

    private BookingManager(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * Synchronized so that two threads cannot both see no instance and each build one.
     */
    public static synchronized BookingManager getInstance() {
        Context context = sContext != null ? sContext : AccessControlApplication.getAppContext();
        // Compares by reference, so calling init after a first getInstance that used the fallback
        // context makes the next call build a fresh instance.
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new BookingManager(context);
        }
        return sInstance;
    }

    /** A new booking for the active residence. */
    public static Booking createBooking() {
        // The customer ID is copied when the booking is created; a later change of residence in
        // AppData does not reach bookings already made.
        return new Booking().setCustomerID(AppData.getInstance().getCustomerID());
    }

    /** The booking types whose PINs the Bookings screen lists, comma-separated. */
    public static String getBookingTypes() {
        // Joins the types in array order, giving "Visitor,Pedestrian,Contractor".
        return TextUtils.join(",", c_BookingTypes);
    }

    public static int getMaxGroupBooking() {
        return AppData.getInstance().getMaxGroupBooking();
    }

    public static int getMinGroupBooking() {
        return AppData.getInstance().getMinGroupBooking();
    }

    public static boolean allowMultiUsePins() {
        return AppData.getInstance().getMobileAppAllowMultiUsePins();
    }

    //region Form defaults
    private String get(String key) {
        // A key never set reads as "", so callers test for empty, not null.
        return mPrefs.getString(key, "");
    }

    private void set(String key, String value) {
        // apply writes to disk in the background, but the in-memory value changes at once, so a
        // get straight after a set sees the new value.
        mPrefs.edit().putString(key, value).apply();
    }

    /**
     * The literal keys are what the stored values sit under; renaming one loses the value saved
     * under the old name.
     */
    public String getDefaultSelectContactViaMethod() {
        return get("DefaultSelectContactViaMethod");
    }

    public void setDefaultSelectContactViaMethod(String value) {
        set("DefaultSelectContactViaMethod", value);
    }

    public String getDefaultShareViaMethod() {
        return get("DefaultShareViaMethod");
    }

    public void setDefaultShareViaMethod(String value) {
        set("DefaultShareViaMethod", value);
    }

    public String getDefaultBookingStartDate() {
        return get("DefaultBookingStartDate");
    }

    public void setDefaultBookingStartDate(String value) {
        set("DefaultBookingStartDate", value);
    }

    public String getDefaultBookingEndDate() {
        return get("DefaultBookingEndDate");
    }

    public void setDefaultBookingEndDate(String value) {
        set("DefaultBookingEndDate", value);
    }

    public String getDefaultVisitorType() {
        return get("DefaultVisitorType");
    }

    public void setDefaultVisitorType(String value) {
        set("DefaultVisitorType", value);
    }
    //endregion
}
