package com.garbezo.rosetta.lib.decoders.sadl;

import com.garbezo.rosetta.lib.decoders.sadl.model.DriversLicense;

import java.util.Date;

/**
 * A decoded South African driving licence, with the fields named as in ISO18013CardInfo. Every
 * field that the record holds is in getDriversLicense().
 */
public class SADLCardInfo {

    private final DriversLicense mDriversLicense;

    public SADLCardInfo(DriversLicense driversLicense) {
        mDriversLicense = driversLicense;
    }

    public DriversLicense getDriversLicense() {
        return mDriversLicense;
    }

    public String getSurname() {
        return mDriversLicense.surname;
    }

    public String getInitials() {
        return mDriversLicense.initials;
    }

    public String getIdNumber() {
        return mDriversLicense.idNumber;
    }

    public String getLicenseNo() {
        return mDriversLicense.licenseNumber;
    }

    public String getCountryOfIssue() {
        return mDriversLicense.licenseCountryOfIssue;
    }

    public Date getDOB() {
        return mDriversLicense.birthDate;
    }

    public Date getDateIssued() {
        return mDriversLicense.validFrom;
    }

    public Date getExpiryDate() {
        return mDriversLicense.validTo;
    }

    /** "M", "F", or "" when the record gives neither. */
    public String getGender() {
        switch (mDriversLicense.gender) {
            case "01":
                return "M";
            case "02":
                return "F";
            default:
                return "";
        }
    }
}
