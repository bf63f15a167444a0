package com.garbezo.rosetta.lib.decoders.sadl.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The fields of a decrypted South African driving licence record, as SADLParser reads them.
 * Strings absent from the record are "", dates null.
 */
public class DriversLicense {
    public List<String> vehicleCodes = new ArrayList<>();
    public String surname = "";
    public String initials = "";
    public String prdpCode = "";
    public String idCountryOfIssue = "";
    public String licenseCountryOfIssue = "";
    public List<String> vehicleRestrictions = new ArrayList<>();
    public String licenseNumber = "";
    public String idNumber = "";
    public String idNumberType = "";
    public List<Date> licenseCodeIssueDates = new ArrayList<>();
    public String driverRestrictionCodes = "";
    public Date prdpPermitExpiryDate;
    public String licenseIssueNumber = "";
    public Date birthDate;
    public Date validFrom;
    public Date validTo;
    /** "01" male, "02" female. */
    public String gender = "";
}
