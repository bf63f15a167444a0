package com.garbezo.contactpicker.contact;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A contact picked in ContactPickerActivity: its display name and its phone numbers by
 * ContactsContract phone type. Travels in the result's RESULT_CONTACT_DATA list.
 */
public class Contact implements Serializable {

    private final long mId;
    private final String mDisplayName;
    private final LinkedHashMap<Integer, String> mPhones = new LinkedHashMap<>();

    public Contact(long id, String displayName) {
        mId = id;
        mDisplayName = displayName;
    }

    public long getId() {
        return mId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void addPhone(int type, String number) {
        if (!mPhones.containsKey(type)) {
            mPhones.put(type, number);
        }
    }

    /** The number of that phone type; a contact without one answers its first number, or null. */
    public String getPhone(int type) {
        String phone = mPhones.get(type);
        if (phone == null && !mPhones.isEmpty()) {
            phone = mPhones.values().iterator().next();
        }
        return phone;
    }

    public Map<Integer, String> getPhones() {
        return mPhones;
    }

    @Override
    public String toString() {
        return mDisplayName;
    }
}
