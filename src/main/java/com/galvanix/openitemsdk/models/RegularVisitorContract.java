package com.galvanix.openitemsdk.models;

import com.galvanix.openitemsdk.helpers.JSONHelper;
import com.galvanix.openitemsdk.helpers.communication.VisitorScheduleContract;

import org.json.JSONObject;

import java.util.Objects;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A visitor of the resident's, as the server lists them: a regular when it has a visitor schedule,
 * else a possible regular (one who visits often). Kept in Realm; the guard side's counterpart is
 * helpers.communication.RegularContract.
 */
public class RegularVisitorContract extends RealmObject {

    @PrimaryKey
    public String VisitorGuid;
    public String VisitorName;
    public String ContactNumber;
    public String PersonIdentifier;
    public String FacialTemplatePhotoGuid;
    public String NPRFacialTemplatePhotoGuid;
    public VisitorScheduleContract VisitorSchedule;

    public RegularVisitorContract() {
    }

    /** A visitor from the server's record. */
    public RegularVisitorContract(JSONObject json) {
        VisitorGuid = JSONHelper.getString(json, "VisitorGuid");
        VisitorName = JSONHelper.getString(json, "VisitorName");
        ContactNumber = JSONHelper.getString(json, "ContactNumber");
        PersonIdentifier = JSONHelper.getString(json, "PersonIdentifier");
        FacialTemplatePhotoGuid = JSONHelper.getString(json, "FacialTemplatePhotoGuid");
        NPRFacialTemplatePhotoGuid = JSONHelper.getString(json, "NPRFacialTemplatePhotoGuid");
        JSONObject schedule = json.optJSONObject("VisitorSchedule");
        if (schedule != null) {
            VisitorSchedule = new VisitorScheduleContract(schedule);
            VisitorSchedule.PersonIdentifier = PersonIdentifier;
        }
    }

    /** A digest of what a save sends: the number and the schedule. */
    public String getHash() {
        return Integer.toHexString(Objects.hash(ContactNumber, VisitorSchedule == null ? null : VisitorSchedule.toMap()));
    }

    //region REALM MAGIC
    public String realmGet$VisitorGuid() { return VisitorGuid; }

    public String realmGet$VisitorName() { return VisitorName; }

    public String realmGet$ContactNumber() { return ContactNumber; }

    public void realmSet$ContactNumber(String value) { ContactNumber = value; }

    public String realmGet$PersonIdentifier() { return PersonIdentifier; }

    public String realmGet$FacialTemplatePhotoGuid() { return FacialTemplatePhotoGuid; }

    public String realmGet$NPRFacialTemplatePhotoGuid() { return NPRFacialTemplatePhotoGuid; }

    public VisitorScheduleContract realmGet$VisitorSchedule() { return VisitorSchedule; }
    //endregion
}
