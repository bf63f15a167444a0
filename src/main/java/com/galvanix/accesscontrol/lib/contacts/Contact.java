/*
 * Holds a contact's name, number and a map of extras, with chaining setters and Parcelable support
 * so it can be passed between components. The parcel constructor reads the fields in exactly the
 * order writeToParcel writes them: name, number, then extras.
 */
package com.galvanix.accesscontrol.lib.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * A visitor to book: a name, a phone number and any extras. Parcelable, as it travels inside a
 * Booking through the booking wizard.
 */
public class Contact implements Parcelable {

    public String mContactName;
    public String mContactNumber;
    private final HashMap<String, Object> mExtras = new HashMap<>();

    public Contact() {
    }

    protected Contact(Parcel in) {
        mContactName = in.readString();
        mContactNumber = in.readString();
        // Fills the existing final map rather than replacing it; the class loader lets values of
        // this app's Parcelable classes be rebuilt.
        in.readMap(mExtras, getClass().getClassLoader());
    }

    public Contact setContactName(String contactName) {
        mContactName = contactName;
        return this;
    }

    public Contact setContactNumber(String contactNumber) {
        mContactNumber = contactNumber;
        return this;
    }

    public Contact putExtra(String key, Object value) {
        // Putting a key again replaces its value. Values must be types a Parcel can write, or
        // writeToParcel fails.
        mExtras.put(key, value);
        return this;
    }

    public String getContactName() {
        return mContactName;
    }

    public String getContactNumber() {
        return mContactNumber;
    }

    public Object getExtra(String key) {
        return mExtras.get(key);
    }

    @Override
    public String toString() {
        // An unset field prints as "null", so a contact with only a name gives the name followed
        // by " null".
        return mContactName + " " + mContactNumber;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mContactName);
        dest.writeString(mContactNumber);
        // Must stay in step with the parcel constructor's reads; reordering either side mixes up
        // the fields.
        dest.writeMap(mExtras);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
}
