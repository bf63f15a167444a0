/*
 * Holds one booking PIN as a Realm record, keyed by BookingGuid. The JSON constructor fills every
 * server field through JSONHelper. The no-argument constructor leaves everything at its default.
 * The realmGet$ methods read the fields back, and realmSet$isMarkedForDelete is the only setter.
 */
package com.galvanix.openitemsdk.helpers.communication;

import com.galvanix.openitemsdk.helpers.JSONHelper;

import org.json.JSONObject;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A quick-booking PIN that the member issued, as the server lists it; kept in Realm for the
 * Bookings screen. A PIN being cancelled is marked for delete until the list is fetched again.
 */
public class BookingPin extends RealmObject {

    /**
     * As the Realm primary key, BookingGuid must be unique among the stored PINs.
     */
    @PrimaryKey
    public String BookingGuid;
    public String Pin;
    public String BookingType;
    public String ContactName;
    public String ContactNumber;
    public String PurposeOfVisit;
    public Date StartDate;
    public Date EndDate;
    public Date BookingDateTime;
    public boolean MultiUsePin;
    /**
     * Not part of the server record, so a PIN built from JSON always starts with this set to
     * false.
     */
    public boolean isMarkedForDelete;

    /**
     * Realm model classes need a public no-argument constructor to create instances.
     */
    public BookingPin() {
    }

    /** A PIN from the server's record. */
    public BookingPin(JSONObject json) {
        BookingGuid = JSONHelper.getString(json, "BookingGuid");
        Pin = JSONHelper.getString(json, "Pin");
        BookingType = JSONHelper.getString(json, "BookingType");
        ContactName = JSONHelper.getString(json, "ContactName");
        ContactNumber = JSONHelper.getString(json, "ContactNumber");
        PurposeOfVisit = JSONHelper.getString(json, "PurposeOfVisit");
        StartDate = JSONHelper.getDate(json, "StartDate");
        EndDate = JSONHelper.getDate(json, "EndDate");
        BookingDateTime = JSONHelper.getDate(json, "BookingDateTime");
        MultiUsePin = JSONHelper.getBoolean(json, "MultiUsePin", false);
    }

    //region REALM MAGIC
    public String realmGet$BookingGuid() {
        return BookingGuid;
    }

    public String realmGet$Pin() {
        return Pin;
    }

    public String realmGet$BookingType() {
        return BookingType;
    }

    public String realmGet$ContactName() {
        return ContactName;
    }

    public String realmGet$ContactNumber() {
        return ContactNumber;
    }

    public String realmGet$PurposeOfVisit() {
        return PurposeOfVisit;
    }

    public Date realmGet$StartDate() {
        return StartDate;
    }

    public Date realmGet$EndDate() {
        return EndDate;
    }

    public Date realmGet$BookingDateTime() {
        return BookingDateTime;
    }

    public boolean realmGet$MultiUsePin() {
        return MultiUsePin;
    }

    public boolean realmGet$isMarkedForDelete() {
        return isMarkedForDelete;
    }

    /**
     * The only writer of isMarkedForDelete in this class; every other field is set only by the
     * JSON constructor.
     */
    public void realmSet$isMarkedForDelete(boolean value) {
        isMarkedForDelete = value;
    }
    //endregion
}
