package com.galvanix.openitemsdk.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvanix.openitemsdk.OpenItemSDK;
import com.galvanix.openitemsdk.R;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.FacialResult;
import com.galvanix.openitemsdk.workitemlist.WorkItem;
import com.galvanix.openitemsdk.workitemlist.WorkItemListItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * The SDK's session state, kept in SharedPreferences: the server's base URL (a setting whose default
 * is the string resource base_url), the device token that identifies this device to the server, and
 * the last contact record the server gave for that token.
 */
public class OpenItemData {

    private static final String PREFS = "OpenItemData";
    private static final String KEY_BASE_URL = "BaseUrl";
    private static final String KEY_DEVICE_TOKEN = "DeviceToken";
    private static final String KEY_CONTACT_CACHE = "ContactByDeviceTokenCache";
    private static final String KEY_CONTACT_TIMESTAMP = "ContactByDeviceTokenTimestamp";

    private static OpenItemData sInstance;

    private final Context mContext;
    private final SharedPreferences mPrefs;
    private JSONObject mContactCache;

    private OpenItemData(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized OpenItemData getInstance() {
        Context context = OpenItemSDK.getContext();
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new OpenItemData(context);
        }
        return sInstance;
    }

    /** The base URL, always ending in "/". */
    public String getBaseUrl() {
        String url = mPrefs.getString(KEY_BASE_URL, mContext.getString(R.string.base_url));
        return url.endsWith("/") ? url : url + "/";
    }

    public void setBaseUrl(String url) {
        mPrefs.edit().putString(KEY_BASE_URL, url).apply();
    }

    public String getDeviceToken() {
        return mPrefs.getString(KEY_DEVICE_TOKEN, "");
    }

    public void setDeviceToken(String token) {
        mPrefs.edit().putString(KEY_DEVICE_TOKEN, token).apply();
    }

    /** The contact record of the last successful GetContactByDeviceToken, or null before the first. */
    public JSONObject getContactByDeviceTokenCache() {
        if (mContactCache == null) {
            String json = mPrefs.getString(KEY_CONTACT_CACHE, null);
            if (json != null) {
                try {
                    mContactCache = new JSONObject(json);
                } catch (JSONException e) {
                    mContactCache = null;
                }
            }
        }
        return mContactCache;
    }

    public void setContactByDeviceTokenCache(JSONObject contact) {
        mContactCache = contact;
        if (contact == null) {
            mPrefs.edit().remove(KEY_CONTACT_CACHE).apply();
        } else {
            mPrefs.edit().putString(KEY_CONTACT_CACHE, contact.toString()).apply();
            setContactByDeviceTokenTimestamp();
        }
    }

    /** When the server last answered the contact for the device token, or null if it never did. */
    public Date getContactByDeviceTokenTimestamp() {
        long time = mPrefs.getLong(KEY_CONTACT_TIMESTAMP, 0);
        return time == 0 ? null : new Date(time);
    }

    public void setContactByDeviceTokenTimestamp() {
        mPrefs.edit().putLong(KEY_CONTACT_TIMESTAMP, System.currentTimeMillis()).apply();
    }

    /** A value of the cached contact record, "" when there is none. */
    public String getContactValue(String key) {
        JSONObject contact = getContactByDeviceTokenCache();
        return contact == null || contact.isNull(key) ? "" : contact.optString(key, "");
    }

    public String getMemberNumber() {
        return getContactValue("MemberNumber");
    }

    public String getClientName() {
        return getContactValue("ClientName");
    }

    /** The session's passcode state: "OK" once the user confirmed the device credential. */
    private String mMobileAppPasscode;
    /** Whether the app is in the background; a screen that returns brings it back. */
    private boolean mIsInBackground;

    public void setMobileAppPasscode(String passcode) {
        mMobileAppPasscode = passcode;
    }

    public void setIsInBackground(boolean isInBackground) {
        mIsInBackground = isInBackground;
    }

    /** The contact record's boolean, false when there is none. */
    private boolean getContactBoolean(String key) {
        JSONObject contact = getContactByDeviceTokenCache();
        return contact != null && contact.optBoolean(key, false);
    }

    public boolean hasAccessEvents() {
        return getContactBoolean("HasAccessEvents");
    }

    public boolean isWits() {
        return getContactBoolean("Wits");
    }

    /** Whether Bluetooth remotes out of range are hidden rather than shown as such. */
    public boolean shouldNotShowRemotesOutOfRange() {
        return getContactBoolean("ShouldNotShowRemotesOutOfRange");
    }

    /** A person identifier as it may be shown: all but its last characters masked. */
    public String getMaskedPersonIdentifier(String personIdentifier) {
        return StringHelper.maskPersonIdentifier(personIdentifier);
    }

    /** Forgets the session: the device token and the contact record. */
    public void clear() {
        mContactCache = null;
        mPrefs.edit().remove(KEY_DEVICE_TOKEN).remove(KEY_CONTACT_CACHE).remove(KEY_CONTACT_TIMESTAMP).apply();
    }

    //region Work items
    /** The guard's transaction in progress, null when none. */
    public WorkItem currentWorkItem;
    /** The work-item templates last parsed from the configuration. */
    public Collection<WorkItemListItem> workItemListItemsCache = new ArrayList<>();

    public String getPrincipalID() {
        return getContactValue("PrincipalID");
    }

    /** A facial result for the person of the transaction in progress, from the image it was read from. */
    public FacialResult createFacialResultFromCurrentWorkItem() {
        FacialResult facialResult = new FacialResult();
        if (currentWorkItem != null) {
            facialResult.PersonIdentifier = currentWorkItem.getPersonIdentifier();
            facialResult.ImageIdentity_Tag = currentWorkItem.ImageIdentity_Tag;
        }
        return facialResult;
    }
    //endregion
}
