package com.galvanix.openitemsdk.helpers.communication;

import com.galvanix.openitemsdk.helpers.JSONHelper;

import org.json.JSONObject;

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

    public RegularContract() {
    }

    /** A schedule from the server's record. */
    public RegularContract(JSONObject json) {
        RegularGuid = JSONHelper.getString(json, "RegularGuid");
        PersonIdentifier = JSONHelper.getString(json, "PersonIdentifier");
        VisitorName = JSONHelper.getString(json, "VisitorName");
        VehicleRegNo = JSONHelper.getString(json, "VehicleRegNo");
        PIN = JSONHelper.getString(json, "PIN");
        Approved = JSONHelper.getBoolean(json, "Approved", false);
        StartDate = JSONHelper.getDate(json, "StartDate");
        EndDate = JSONHelper.getDate(json, "EndDate");
    }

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
