/*
 * A mutable holder filled through setters. The string setters replace null with "" through
 * orEmpty, so their getters never return null, and setRestrictions replaces null with a new empty
 * list. Dates have no such default and stay null until they are set.
 */
package com.garbezo.rosetta.lib.decoders.iso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The holder and licence fields of a driving licence record. String fields are never null: an
 * absent field is "".
 */
public class ISO18013CardInfo {

    private String mSurname = "";
    private String mInitials = "";
    /**
     * Dates have no default, and their setters store null as given, so callers must null-check
     * these three.
     */
    private Date mDOB;
    private Date mDateIssued;
    private Date mExpiryDate;
    private String mCountryOfIssue = "";
    private String mIssuingAuthority = "";
    private String mLicenseNo = "";
    /**
     * Starts as an empty list, so getRestrictions never returns null, even before any set.
     */
    private List<String> mRestrictions = new ArrayList<>();
    private String mGender = "";

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public String getSurname() {
        return mSurname;
    }

    public void setSurname(String surname) {
        mSurname = orEmpty(surname);
    }

    public String getInitials() {
        return mInitials;
    }

    public void setInitials(String initials) {
        mInitials = orEmpty(initials);
    }

    public Date getDOB() {
        return mDOB;
    }

    public void setDOB(Date dob) {
        mDOB = dob;
    }

    public Date getDateIssued() {
        return mDateIssued;
    }

    public void setDateIssued(Date dateIssued) {
        mDateIssued = dateIssued;
    }

    public Date getExpiryDate() {
        return mExpiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        mExpiryDate = expiryDate;
    }

    public String getCountryOfIssue() {
        return mCountryOfIssue;
    }

    public void setCountryOfIssue(String countryOfIssue) {
        mCountryOfIssue = orEmpty(countryOfIssue);
    }

    public String getIssuingAuthority() {
        return mIssuingAuthority;
    }

    public void setIssuingAuthority(String issuingAuthority) {
        mIssuingAuthority = orEmpty(issuingAuthority);
    }

    public String getLicenseNo() {
        return mLicenseNo;
    }

    public void setLicenseNo(String licenseNo) {
        mLicenseNo = orEmpty(licenseNo);
    }

    /** The licence's restriction codes, in record order; empty when there are none. */
    public List<String> getRestrictions() {
        // Returns the stored list itself, so changes the caller makes to it show up in this
        // record.
        return mRestrictions;
    }

    public void setRestrictions(List<String> restrictions) {
        // A given list is kept, not copied, so later changes the caller makes to it also change
        // this record.
        mRestrictions = restrictions == null ? new ArrayList<>() : restrictions;
    }

    public String getGender() {
        return mGender;
    }

    public void setGender(String gender) {
        mGender = orEmpty(gender);
    }
}
