package com.galvanix.accesscontrol.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvanix.accesscontrol.AccessControlApplication;
import com.galvanix.openitemsdk.config.OpenItemData;

import org.json.JSONObject;

import java.util.Date;

/**
 * The app's settings and the contact's configuration. The base URL, the device token and the
 * contact record that GetContactByDeviceToken answered are the SDK's session state (OpenItemData),
 * read from there; each configuration getter reads the record's key of the same name without
 * get/is. The user's own switches are kept here, in SharedPreferences.
 */
public class AppData {

    private static final String PREFS = "AppData";

    private static AppData sInstance;

    private final Context mContext;
    private final SharedPreferences mPrefs;

    private AppData(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized AppData getInstance() {
        Context context = AccessControlApplication.getAppContext();
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new AppData(context);
        }
        return sInstance;
    }

    //region Server and session
    public String getBaseUrl() {
        return OpenItemData.getInstance().getBaseUrl();
    }

    public void setBaseUrl(String url) {
        OpenItemData.getInstance().setBaseUrl(url);
    }

    public String getDeviceToken() {
        return OpenItemData.getInstance().getDeviceToken();
    }

    public void setDeviceToken(String token) {
        OpenItemData.getInstance().setDeviceToken(token);
    }

    /** Forgets the session and the user's settings. */
    public void clear() {
        OpenItemData.getInstance().clear();
        mPrefs.edit().clear().apply();
    }
    //endregion

    //region Configuration
    /** Stores the contact record that the server answered for this device. */
    public void parse(JSONObject contact) {
        OpenItemData.getInstance().setContactByDeviceTokenCache(contact);
    }

    public boolean hasConfiguration() {
        return OpenItemData.getInstance().getContactByDeviceTokenCache() != null;
    }

    private String getString(String key) {
        return OpenItemData.getInstance().getContactValue(key);
    }

    private boolean getBoolean(String key) {
        JSONObject contact = OpenItemData.getInstance().getContactByDeviceTokenCache();
        return contact != null && contact.optBoolean(key, false);
    }

    private int getInt(String key) {
        JSONObject contact = OpenItemData.getInstance().getContactByDeviceTokenCache();
        return contact == null ? 0 : contact.optInt(key, 0);
    }

    public String getMemberNumber() {
        return OpenItemData.getInstance().getMemberNumber();
    }

    public String getContactGUID() {
        return getString("ContactGUID");
    }

    public String getFullName() {
        return getString("FullName");
    }

    public String getCustomerName() {
        return getString("CustomerName");
    }
    //endregion

    //region Shared base
    /** When the server last verified the device token (AuthManager.hasDeviceTokenExpired reads it). */
    public Date getContactByDeviceTokenTimestamp() {
        return OpenItemData.getInstance().getContactByDeviceTokenTimestamp();
    }

    public void setContactByDeviceTokenTimestamp() {
        OpenItemData.getInstance().setContactByDeviceTokenTimestamp();
    }
    //endregion

    //region Remotes
    private static final String PREF_AUTO_TRIGGER_COOLDOWN_START = "RemoteAutoTriggerCooldownStart";
    private static final String PREF_AUTO_TRIGGER_SWITCH = "AutoTriggerSwitch";
    private static final String PREF_REMOTE_AUTHENTICATION = "RemoteAuthenticationTimestamp";
    /** How long a passcode entered for a remote spares the next auto trigger from asking again. */
    public static final long REMOTE_AUTHENTICATION_VALIDITY_MS = 5 * 60 * 1000;

    /** Whether Bluetooth remotes are listed. */
    public boolean getMobileAppRemoteAccessContractsVisible() {
        return getBoolean("MobileAppRemoteAccessContractsVisible");
    }

    /** The user's switch for auto triggering remotes; on until they turn it off. */
    public boolean getAutoTriggerSwitch() {
        return mPrefs.getBoolean(PREF_AUTO_TRIGGER_SWITCH, true);
    }

    public void setAutoTriggerSwitch(boolean on) {
        mPrefs.edit().putBoolean(PREF_AUTO_TRIGGER_SWITCH, on).apply();
    }

    public void setRemoteAuthenticationTimestamp() {
        mPrefs.edit().putLong(PREF_REMOTE_AUTHENTICATION, System.currentTimeMillis()).apply();
    }

    /** Whether the user last authenticated for a remote longer ago than REMOTE_AUTHENTICATION_VALIDITY_MS. */
    public boolean shouldPerformRemoteAuth() {
        return System.currentTimeMillis() - mPrefs.getLong(PREF_REMOTE_AUTHENTICATION, 0) > REMOTE_AUTHENTICATION_VALIDITY_MS;
    }

    /** Whether a Bluetooth remote asks for the passcode (and a recently verified device token). */
    public boolean getRemoteScanPasscodeMandatory() {
        return getBoolean("RemoteScanPasscodeMandatory");
    }

    /** How long auto trigger waits after a remote opened, in ms. */
    public long getRemoteAutoTriggerCooldown() {
        return getInt("RemoteAutoTriggerCooldown");
    }

    /** Starts the auto trigger cooldown now. */
    public void setRemoteAutoTriggerCooldown() {
        mPrefs.edit().putLong(PREF_AUTO_TRIGGER_COOLDOWN_START, System.currentTimeMillis()).apply();
    }

    /** When the auto trigger cooldown last started, 0 when reset. */
    public long getRemoteAutoTriggerCooldownStart() {
        return mPrefs.getLong(PREF_AUTO_TRIGGER_COOLDOWN_START, 0);
    }

    public void resetRemoteAutoTriggerCooldown() {
        mPrefs.edit().remove(PREF_AUTO_TRIGGER_COOLDOWN_START).apply();
    }

    public boolean isOnAutoTriggerCooldown() {
        long start = mPrefs.getLong(PREF_AUTO_TRIGGER_COOLDOWN_START, 0);
        return start > 0 && System.currentTimeMillis() - start < getRemoteAutoTriggerCooldown();
    }
    //endregion

    //region Remotes screen
    /** The remotes' user manual: a PDF's URL (downloaded) or a page's; "" when there is none. */
    public String getMobileAppRemoteUserManual() {
        return getString("MobileAppRemoteUserManual");
    }

    public String getClientConfigKey() {
        return getString("ClientConfigKey");
    }

    /** Bluetooth remotes are offered only in range: their out-of-range filter is locked on. */
    public boolean getMobileAppRemoteBTProximity() {
        return getBoolean("MobileAppRemoteBTProximity");
    }

    /** Whether the Remotes screen shows the user's position on a map. */
    public boolean getMobileAppRemoteMapVisible() {
        return getBoolean("MobileAppRemoteMapVisible");
    }

    public boolean getMobileAppRemoteOnlineVisible() {
        return getBoolean("MobileAppRemoteOnlineVisible");
    }

    public boolean getMobileAppRemoteBarcodeVisible() {
        return getBoolean("MobileAppRemoteBarcodeVisible");
    }

    public boolean getMobileAppRemoteVisitorCheckinVisible() {
        return getBoolean("MobileAppRemoteVisitorCheckinVisible");
    }

    public boolean getMobileAppRemoteAdminSignInVisible() {
        return getBoolean("MobileAppRemoteAdminSignInVisible");
    }
    //endregion

    //region Bookings
    public boolean getPasscodeSwitch() {
        return getBoolean("PasscodeSwitch");
    }

    public String getMobileAppAndroidUserManual() {
        return getString("MobileAppAndroidUserManual");
    }

    public boolean getMobileAppInviteContact() {
        return getBoolean("MobileAppInviteContact");
    }

    public boolean getMobileAppInviteNumber() {
        return getBoolean("MobileAppInviteNumber");
    }

    public boolean getMobileAppInviteFuture() {
        return getBoolean("MobileAppInviteFuture");
    }

    public boolean getMobileAppMobileAdvancedBookings() {
        return getBoolean("MobileAppMobileAdvancedBookings");
    }

    public String getMobileAppAdvancedBookingsTitle() {
        return getString("MobileAppAdvancedBookingsTitle");
    }

    public int getMobileAppAdvancedBookingsMaxDurationDays() {
        return getInt("MobileAppAdvancedBookingsMaxDurationDays");
    }

    public int getMobileAppShortTermRentalMaxDurationDays() {
        return getInt("MobileAppShortTermRentalMaxDurationDays");
    }

    public int getMobileAppAdvancedBookingsNumberOfPeople() {
        return getInt("MobileAppAdvancedBookingsNumberOfPeople");
    }

    public int getMobileAppAdvancedBookingsNumberOfMinors() {
        return getInt("MobileAppAdvancedBookingsNumberOfMinors");
    }

    public boolean getMobileAppDeliveriesAndCollections() {
        return getBoolean("MobileAppDeliveriesAndCollections");
    }

    public boolean getMobileAppAllowMultiUsePins() {
        return getBoolean("MobileAppAllowMultiUsePins");
    }

    /** Whether the quick invites ask for the booking's type. */
    public boolean getMobileAppPromptSymptomPicker() {
        return getBoolean("MobileAppPromptSymptomPicker");
    }

    public int getMaxGroupBooking() {
        return getInt("MaxGroupBooking");
    }

    public int getMinGroupBooking() {
        return getInt("MinGroupBooking");
    }

    public boolean requireVerboseLogging() {
        return getBoolean("RequireVerboseLogging");
    }

    /** The active residence: the one chosen on this device, else the contact's own. */
    public String getCustomerID() {
        return mPrefs.getString("CustomerID", getString("CustomerID"));
    }

    /** Chooses the active residence by its customer ID. */
    public void setCustomerIDOnly(String customerID) {
        mPrefs.edit().putString("CustomerID", customerID).apply();
    }

    //endregion

    //region Regulars
    public boolean getMobileAppRegulars() {
        return getBoolean("MobileAppRegulars");
    }

    public int getMobileAppRegularsMaxDurationDays() {
        return getInt("MobileAppRegularsMaxDurationDays");
    }

    public boolean getMobileAppFacialEnrol() {
        return getBoolean("MobileAppFacialEnrol");
    }

    public boolean getMobileAppFacialSelfEnrol() {
        return getBoolean("MobileAppFacialSelfEnrol");
    }

    public boolean hasBiometricVisitorSchedules() {
        return getBoolean("HasBiometricVisitorSchedules");
    }
    //endregion

    //region Inbox
    /** The message types the contact is sent, comma-separated. */
    public String getUserNotificationTags() {
        return getString("UserNotificationTags");
    }
    //endregion

    //region Settings
    public String getContactNumber() {
        return getString("ContactNumber");
    }

    public String getPrincipalID() {
        return getString("PrincipalID");
    }

    public String getPersonIdentifier() {
        return getString("PersonIdentifier");
    }

    /** The identifier the server is given for the contact, shown until the record is fetched again. */
    public void setPersonIdentifier(String personIdentifier) {
        JSONObject contact = OpenItemData.getInstance().getContactByDeviceTokenCache();
        if (contact != null) {
            try {
                contact.put("PersonIdentifier", personIdentifier);
            } catch (org.json.JSONException ignored) {
            }
        }
    }

    public boolean getMobileAppMaintainLocation() {
        return getBoolean("MobileAppMaintainLocation");
    }

    /** The contact's locations, from which the active one is chosen. */
    public java.util.List<String> getLocations() {
        java.util.List<String> locations = new java.util.ArrayList<>();
        JSONObject contact = OpenItemData.getInstance().getContactByDeviceTokenCache();
        org.json.JSONArray array = contact == null ? null : contact.optJSONArray("Locations");
        for (int i = 0; array != null && i < array.length(); i++) {
            locations.add(array.optString(i));
        }
        return locations;
    }

    public String getActiveLocation() {
        return mPrefs.getString("ActiveLocation", "");
    }

    public void setActiveLocation(String location) {
        mPrefs.edit().putString("ActiveLocation", location).apply();
    }

    public boolean getIsGenericApp() {
        return getBoolean("IsGenericApp");
    }

    public String getRegistrationEmail() {
        return getString("RegistrationEmail");
    }
    //endregion

    //region Guard
    /** The device is a guard's, which works on work items at the gate. */
    public boolean isGuard() {
        return getBoolean("Guard");
    }

    //endregion
}
