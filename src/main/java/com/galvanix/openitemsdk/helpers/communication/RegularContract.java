package com.galvanix.openitemsdk.helpers.communication;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * A regular visitor's schedule as the gate keeps it: the visitor, the vehicle it may come in, its
 * PIN, whether it was approved and the dates it is valid between.
 */
public class RegularContract extends RealmObject {

    @PrimaryKey
    public String RegularGuid;
    public String PersonIdentifier;
    public String VisitorName;
    public String VehicleRegNo;
    public String PIN;
    public boolean Approved;
    public Date StartDate;
    public Date EndDate;

    /** True once its end date has passed; a schedule with no end date never expires. */
    public boolean hasExpired() {
        return EndDate != null && new Date().after(EndDate);
    }

    public String realmGet$PersonIdentifier() {
        return PersonIdentifier;
    }

    public boolean realmGet$Approved() {
        return Approved;
    }

    public String realmGet$PIN() {
        return PIN;
    }
}
