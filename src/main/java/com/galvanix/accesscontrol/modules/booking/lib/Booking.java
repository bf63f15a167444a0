/*
 * Holds one booking request and, once answered, the server's PIN and message. Callers fill it
 * through setters, most of which return the booking so they chain, and through the contact adders;
 * the repository then calls setResult. It parcels every field except the contact-selection
 * listener, in a fixed order that the Parcel constructor reads back in the same order, so a copy
 * rebuilt from a Parcel has no listener until one is set again.
 */
package com.galvanix.accesscontrol.modules.booking.lib;

import android.os.Parcel;
import android.os.Parcelable;

import com.galvanix.accesscontrol.lib.contacts.Contact;
import com.galvanix.accesscontrol.lib.contacts.ContactManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A booking to request: its type, dates, residence, multi-use switch, purpose of visit, extras and
 * visitors; after the request, the PIN and the message to share that the server answered.
 * Parcelable, as it travels through the booking wizard; the contact-selection listener stays behind.
 */
public class Booking implements Parcelable {

    private String mBookingType;
    private Date mBookingStartDate;
    private Date mBookingEndDate;
    private String mCustomerID;
    private boolean mMultiUsePin;
    private String mPurposeOfVisit;
    /**
     * Insertion-ordered, so the extras are parceled and printed in the order they were added; a
     * repeated key replaces the value but keeps its first place.
     */
    private final LinkedHashMap<String, String> mExtras = new LinkedHashMap<>();
    private final ArrayList<Contact> mContacts = new ArrayList<>();
    private String mPin;
    private String mMessage;
    /**
     * Never parceled, so it is null in every copy rebuilt from a Parcel.
     */
    private ContactManager.OnContactsSelected mOnContactSelectionListener;

    public Booking() {
    }

    /**
     * Each read must match writeToParcel's write order exactly; a field read out of place shifts
     * and corrupts every field after it.
     */
    protected Booking(Parcel in) {
        mBookingType = in.readString();
        mBookingStartDate = readDate(in);
        mBookingEndDate = readDate(in);
        mCustomerID = in.readString();
        // The boolean travels as 1 or 0.
        mMultiUsePin = in.readInt() == 1;
        mPurposeOfVisit = in.readString();
        // Fills the final map in place rather than replacing it.
        in.readMap(mExtras, String.class.getClassLoader());
        // Each contact is rebuilt through Contact.CREATOR, matching writeTypedList in
        // writeToParcel.
        in.readTypedList(mContacts, Contact.CREATOR);
        mPin = in.readString();
        mMessage = in.readString();
    }

    //region Request
    public Booking setBookingType(String bookingType) {
        mBookingType = bookingType;
        return this;
    }

    public Booking setBookingStartDate(Date startDate) {
        mBookingStartDate = startDate;
        return this;
    }

    public Booking setBookingEndDate(Date endDate) {
        mBookingEndDate = endDate;
        return this;
    }

    public Booking setCustomerID(String customerID) {
        mCustomerID = customerID;
        return this;
    }

    public Booking setMultiUsePin(boolean multiUsePin) {
        mMultiUsePin = multiUsePin;
        return this;
    }

    /**
     * Adds one pair per call despite the plural name; calling it again with the same key replaces
     * that key's value.
     */
    public Booking setExtras(String key, String value) {
        mExtras.put(key, value);
        return this;
    }

    /**
     * Unlike the other setters it returns void and cannot be chained.
     */
    public void setPurposeOfVisit(String purposeOfVisit) {
        mPurposeOfVisit = purposeOfVisit;
    }

    public String getBookingType() {
        return mBookingType;
    }

    public Date getBookingStartDate() {
        return mBookingStartDate;
    }

    public Date getBookingEndDate() {
        return mBookingEndDate;
    }

    public String getCustomerID() {
        return mCustomerID;
    }

    public boolean isMultiUsePin() {
        return mMultiUsePin;
    }

    public String getPurposeOfVisit() {
        return mPurposeOfVisit;
    }

    /**
     * Returns the map itself, so changes made through it change this booking.
     */
    public Map<String, String> getExtras() {
        return mExtras;
    }
    //endregion

    //region Contacts
    public List<Contact> getContacts() {
        // Returns the list itself; adding to it adds visitors to the booking.
        return mContacts;
    }

    public void addContact(Contact contact) {
        mContacts.add(contact);
    }

    public void addContacts(List<Contact> contacts) {
        // Appends without checking for duplicates, so the same contact added twice is booked
        // twice.
        mContacts.addAll(contacts);
    }

    /** Keeps the listener that onContactsSelection hands the chosen contacts to. */
    public void setOnContactSelectionListener(ContactManager.OnContactsSelected listener) {
        mOnContactSelectionListener = listener;
    }

    /** The contacts chosen for this booking, handed to its listener. */
    public void onContactsSelection(List<Contact> contacts) {
        // With no listener set, as after parceling, the selection is dropped silently.
        if (mOnContactSelectionListener != null) {
            mOnContactSelectionListener.onContactsSelected(contacts);
        }
    }
    //endregion

    //region Result
    /** The server's answer to the request: the PIN and the message to share with the visitor. */
    public void setResult(String pin, String message) {
        mPin = pin;
        mMessage = message;
    }

    public String getPin() {
        return mPin;
    }

    public String getMessage() {
        return mMessage;
    }
    //endregion

    @Override
    public String toString() {
        // The PIN and message are left out of the printed form.
        return "Booking{type=" + mBookingType + ", start=" + mBookingStartDate + ", end=" + mBookingEndDate
                + ", customer=" + mCustomerID + ", multiUse=" + mMultiUsePin + ", purpose=" + mPurposeOfVisit
                + ", extras=" + mExtras + ", contacts=" + mContacts + "}";
    }

    //region Parcelable
    private static Date readDate(Parcel in) {
        // Long.MIN_VALUE is the marker that writeDate uses for a null date, so a null start or end
        // date comes back as null.
        long time = in.readLong();
        return time == Long.MIN_VALUE ? null : new Date(time);
    }

    private static void writeDate(Parcel dest, Date date) {
        // A null date is written as the Long.MIN_VALUE marker that readDate turns back into null.
        dest.writeLong(date == null ? Long.MIN_VALUE : date.getTime());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order of the Parcel constructor; change both together.
        dest.writeString(mBookingType);
        writeDate(dest, mBookingStartDate);
        writeDate(dest, mBookingEndDate);
        dest.writeString(mCustomerID);
        dest.writeInt(mMultiUsePin ? 1 : 0);
        dest.writeString(mPurposeOfVisit);
        dest.writeMap(mExtras);
        dest.writeTypedList(mContacts);
        dest.writeString(mPin);
        dest.writeString(mMessage);
    }

    @Override
    public int describeContents() {
        // No file descriptors are parceled, so there are no special contents to report.
        return 0;
    }

    /**
     * Android rebuilds a parceled Booking through this static CREATOR field, which delegates to
     * the Parcel constructor.
     */
    public static final Creator<Booking> CREATOR = new Creator<Booking>() {
        @Override
        public Booking createFromParcel(Parcel in) {
            return new Booking(in);
        }

        @Override
        public Booking[] newArray(int size) {
            return new Booking[size];
        }
    };
    //endregion
}
