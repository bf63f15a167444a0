/*
 * Keeps one visitor schedule in Realm and moves it between the server's JSON record and the
 * server's update form. The JSON constructor reads each field under its server key, such as
 * "Monday_TimeCode" for MondayTimeCode, and falls back to false for any missing flag. toMap writes
 * the same keys back and passes the dates through DateHelper.serializeDate. Neither direction
 * touches PersonIdentifier, so the code that builds a schedule sets it, as RegularVisitorContract
 * does with its own identifier.
 */
package com.galvanix.openitemsdk.helpers.communication;

import com.galvanix.openitemsdk.helpers.DateHelper;
import com.galvanix.openitemsdk.helpers.JSONHelper;

import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;

import io.realm.RealmObject;

/**
 * A visitor's schedule as stored: whom it is for and, for a resident's regular visitor, the dates it
 * runs between, the days of the week it is valid on, each day's time interval (a code of the
 * "15MinuteDailyIntervals" lookup group) for an advanced schedule, after hours and biometric access.
 */
public class VisitorScheduleContract extends RealmObject {

    /**
     * Not part of the server's schedule record: the JSON constructor never sets it and toMap never
     * sends it, so it is lost on a round trip through the map unless the owner sets it again.
     */
    public String PersonIdentifier;

    public String VisitorScheduleGuid;
    public Date StartDate;
    public Date EndDate;
    public boolean Repeat;
    /**
     * The weekday flags default to false when the record lacks their keys, so a schedule read from
     * a record with no day keys is valid on no day.
     */
    public boolean Monday;
    public boolean Tuesday;
    public boolean Wednesday;
    public boolean Thursday;
    public boolean Friday;
    public boolean Saturday;
    public boolean Sunday;
    /**
     * Each value is a Code of the c_15MinuteDailyIntervals lookup group.
     * LookupItemRepository.FindLookupItemNameByGroupNameAndCode turns a code back into its display
     * name, and FindLookupItemCodeByGroupNameAndName turns a name into a code. The server keys add
     * an underscore, e.g. MondayTimeCode is "Monday_TimeCode".
     */
    public String MondayTimeCode;
    public String TuesdayTimeCode;
    public String WednesdayTimeCode;
    public String ThursdayTimeCode;
    public String FridayTimeCode;
    public String SaturdayTimeCode;
    public String SundayTimeCode;
    /**
     * The server key is "IsAdvancedSchedule", with a capital I. The constructor and toMap map it
     * by hand, while the Realm accessors use the field's lower-case name.
     */
    public boolean isAdvancedSchedule;
    public boolean AfterHours;
    public boolean Biometric;
    public String Comments;

    /**
     * Realm needs a public no-argument constructor to create stored instances. It leaves every
     * flag false and every string and date null.
     */
    public VisitorScheduleContract() {
    }

    /** A schedule from the server's record. */
    public VisitorScheduleContract(JSONObject json) {
        VisitorScheduleGuid = JSONHelper.getString(json, "VisitorScheduleGuid");
        StartDate = JSONHelper.getDate(json, "StartDate");
        EndDate = JSONHelper.getDate(json, "EndDate");
        // Every flag passes false as its fallback, so a missing key and an explicit false are
        // indistinguishable once stored.
        Repeat = JSONHelper.getBoolean(json, "Repeat", false);
        Monday = JSONHelper.getBoolean(json, "Monday", false);
        Tuesday = JSONHelper.getBoolean(json, "Tuesday", false);
        Wednesday = JSONHelper.getBoolean(json, "Wednesday", false);
        Thursday = JSONHelper.getBoolean(json, "Thursday", false);
        Friday = JSONHelper.getBoolean(json, "Friday", false);
        Saturday = JSONHelper.getBoolean(json, "Saturday", false);
        Sunday = JSONHelper.getBoolean(json, "Sunday", false);
        MondayTimeCode = JSONHelper.getString(json, "Monday_TimeCode");
        TuesdayTimeCode = JSONHelper.getString(json, "Tuesday_TimeCode");
        WednesdayTimeCode = JSONHelper.getString(json, "Wednesday_TimeCode");
        ThursdayTimeCode = JSONHelper.getString(json, "Thursday_TimeCode");
        FridayTimeCode = JSONHelper.getString(json, "Friday_TimeCode");
        SaturdayTimeCode = JSONHelper.getString(json, "Saturday_TimeCode");
        SundayTimeCode = JSONHelper.getString(json, "Sunday_TimeCode");
        isAdvancedSchedule = JSONHelper.getBoolean(json, "IsAdvancedSchedule", false);
        AfterHours = JSONHelper.getBoolean(json, "AfterHours", false);
        Biometric = JSONHelper.getBoolean(json, "Biometric", false);
        Comments = JSONHelper.getString(json, "Comments");
    }

    /** The schedule as the server's update form takes it, under the keys of its record. */
    public HashMap<String, Object> toMap() {
        // Uses the same key spellings that the JSON constructor reads, so a key added to one must
        // be added to the other for the fields to survive a round trip.
        // RegularVisitorContract.getHash hashes this map, so any change to its keys or values also
        // changes that digest.
        HashMap<String, Object> map = new HashMap<>();
        map.put("VisitorScheduleGuid", VisitorScheduleGuid);
        // A null date stays a null value and never reaches serializeDate. When the map goes
        // through HttpClientHelper's form POST, null values such as this one or an unset time code
        // are left out of the form.
        map.put("StartDate", StartDate == null ? null : DateHelper.serializeDate(StartDate));
        map.put("EndDate", EndDate == null ? null : DateHelper.serializeDate(EndDate));
        // Booleans stay Boolean objects in the map. The form POST turns them into the text "true"
        // or "false" with String.valueOf.
        map.put("Repeat", Repeat);
        map.put("Monday", Monday);
        map.put("Tuesday", Tuesday);
        map.put("Wednesday", Wednesday);
        map.put("Thursday", Thursday);
        map.put("Friday", Friday);
        map.put("Saturday", Saturday);
        map.put("Sunday", Sunday);
        map.put("Monday_TimeCode", MondayTimeCode);
        map.put("Tuesday_TimeCode", TuesdayTimeCode);
        map.put("Wednesday_TimeCode", WednesdayTimeCode);
        map.put("Thursday_TimeCode", ThursdayTimeCode);
        map.put("Friday_TimeCode", FridayTimeCode);
        map.put("Saturday_TimeCode", SaturdayTimeCode);
        map.put("Sunday_TimeCode", SundayTimeCode);
        map.put("IsAdvancedSchedule", isAdvancedSchedule);
        map.put("AfterHours", AfterHours);
        map.put("Biometric", Biometric);
        map.put("Comments", Comments);
        return map;
    }

    //region REALM MAGIC
    public String realmGet$PersonIdentifier() {
        // The schedule never sets this itself; it returns whatever its owner stamped on it after
        // construction.
        return PersonIdentifier;
    }

    /**
     * Each accessor reads or writes its field directly. PersonIdentifier, VisitorScheduleGuid and
     * Comments have only a getter; every other field has both a getter and a setter.
     */
    public String realmGet$VisitorScheduleGuid() { return VisitorScheduleGuid; }

    public Date realmGet$StartDate() { return StartDate; }

    public void realmSet$StartDate(Date value) { StartDate = value; }

    public Date realmGet$EndDate() { return EndDate; }

    public void realmSet$EndDate(Date value) { EndDate = value; }

    public boolean realmGet$Repeat() { return Repeat; }

    public void realmSet$Repeat(boolean value) { Repeat = value; }

    public boolean realmGet$Monday() { return Monday; }

    public void realmSet$Monday(boolean value) { Monday = value; }

    public boolean realmGet$Tuesday() { return Tuesday; }

    public void realmSet$Tuesday(boolean value) { Tuesday = value; }

    public boolean realmGet$Wednesday() { return Wednesday; }

    public void realmSet$Wednesday(boolean value) { Wednesday = value; }

    public boolean realmGet$Thursday() { return Thursday; }

    public void realmSet$Thursday(boolean value) { Thursday = value; }

    public boolean realmGet$Friday() { return Friday; }

    public void realmSet$Friday(boolean value) { Friday = value; }

    public boolean realmGet$Saturday() { return Saturday; }

    public void realmSet$Saturday(boolean value) { Saturday = value; }

    public boolean realmGet$Sunday() { return Sunday; }

    public void realmSet$Sunday(boolean value) { Sunday = value; }

    public String realmGet$MondayTimeCode() { return MondayTimeCode; }

    public void realmSet$MondayTimeCode(String value) { MondayTimeCode = value; }

    public String realmGet$TuesdayTimeCode() { return TuesdayTimeCode; }

    public void realmSet$TuesdayTimeCode(String value) { TuesdayTimeCode = value; }

    public String realmGet$WednesdayTimeCode() { return WednesdayTimeCode; }

    public void realmSet$WednesdayTimeCode(String value) { WednesdayTimeCode = value; }

    public String realmGet$ThursdayTimeCode() { return ThursdayTimeCode; }

    public void realmSet$ThursdayTimeCode(String value) { ThursdayTimeCode = value; }

    public String realmGet$FridayTimeCode() { return FridayTimeCode; }

    public void realmSet$FridayTimeCode(String value) { FridayTimeCode = value; }

    public String realmGet$SaturdayTimeCode() { return SaturdayTimeCode; }

    public void realmSet$SaturdayTimeCode(String value) { SaturdayTimeCode = value; }

    public String realmGet$SundayTimeCode() { return SundayTimeCode; }

    public void realmSet$SundayTimeCode(String value) { SundayTimeCode = value; }

    /**
     * Named after the field, isAdvancedSchedule, not after the server key.
     */
    public boolean realmGet$isAdvancedSchedule() { return isAdvancedSchedule; }

    public void realmSet$isAdvancedSchedule(boolean value) { isAdvancedSchedule = value; }

    public boolean realmGet$AfterHours() { return AfterHours; }

    public void realmSet$AfterHours(boolean value) { AfterHours = value; }

    public boolean realmGet$Biometric() { return Biometric; }

    public void realmSet$Biometric(boolean value) { Biometric = value; }

    public String realmGet$Comments() { return Comments; }
    //endregion
}
