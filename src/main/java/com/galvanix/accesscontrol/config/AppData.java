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

    //region Settings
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

    //endregion

    //region Bookings

    //endregion

    //region Inbox
    /** The message types the contact is sent, comma-separated. */
    public String getUserNotificationTags() {
        return getString("UserNotificationTags");
    }
    //endregion

    //region Settings

    //endregion

    //region Guard

    //endregion
}
