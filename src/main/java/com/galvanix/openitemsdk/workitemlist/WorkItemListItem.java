package com.galvanix.openitemsdk.workitemlist;

import com.garbezo.openitemcore.lib.coms.biometrics.IBiometricConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A work-item template that a guard can start a transaction from, as the contact's configuration
 * lists it in WorkItemTemplates[0].WorkItemTemplateItems: its id, its name and the rules that its
 * transactions follow. The id and name are required.
 */
public class WorkItemListItem implements IBiometricConfig {

    public final String WorkItemTemplateItemGUID;
    public final String Name;
    private final boolean mEnforceVisitorScheduleIdentityVehicleMatch;
    private final boolean mRequiresVisitorSchedule;
    private final boolean mRequireValidVaccinationCertificate;
    private final boolean mFacialVerification;
    private final boolean mFacialEnrollment;
    private final boolean mWeighbridge;

    public WorkItemListItem(JSONObject item) throws JSONException {
        WorkItemTemplateItemGUID = item.getString("WorkItemTemplateItemGUID");
        Name = item.getString("Name");
        mEnforceVisitorScheduleIdentityVehicleMatch = item.optBoolean("EnforceVisitorScheduleIdentityVehicleMatch");
        mRequiresVisitorSchedule = item.optBoolean("RequiresVisitorSchedule");
        mRequireValidVaccinationCertificate = item.optBoolean("RequireValidVaccinationCertificate");
        mFacialVerification = item.optBoolean("FacialVerification");
        mFacialEnrollment = item.optBoolean("FacialEnrollment");
        mWeighbridge = item.optBoolean("Weighbridge");
    }

    /** The driver must be the person that the vehicle's schedule is for. */
    public boolean enforceVisitorScheduleIdentityVehicleMatch() {
        return mEnforceVisitorScheduleIdentityVehicleMatch;
    }

    /** A vehicle may enter only on a valid, approved schedule. */
    public boolean requiresVisitorSchedule() {
        return mRequiresVisitorSchedule;
    }

    /** A vaccination certificate that does not match the person refuses them. */
    public boolean requireValidVaccinationCertificate() {
        return mRequireValidVaccinationCertificate;
    }

    /** The person's face is verified against their photo. */
    public boolean requiresFacialVerification() {
        return mFacialVerification;
    }

    /** A person whose face is not enrolled is enrolled from their photo. */
    @Override
    public boolean enroll() {
        return mFacialEnrollment;
    }

    /** The transaction weighs a vehicle, so it prints a weighbridge ticket. */
    public boolean isWeighbridge() {
        return mWeighbridge;
    }

    @Override
    public String toString() {
        return Name;
    }
}
