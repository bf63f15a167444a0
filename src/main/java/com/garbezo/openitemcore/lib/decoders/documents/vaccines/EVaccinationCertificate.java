/*
 * parse() builds a certificate from scanned JSON and returns null on any failure. validate() then
 * compares it with a person's details and collects every mismatched field into one message. ID
 * numbers and surnames are compared ignoring whitespace and case, initials by their first letter
 * only, and dates by their yyyy-MM-dd text.
 */
package com.garbezo.openitemcore.lib.decoders.documents.vaccines;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * An electronic vaccination certificate read from its scanned code: a JSON record with the holder's
 * "IDValue", "Surname", "Initials" and "DateOfBirth" (yyyy-MM-dd).
 */
public class EVaccinationCertificate implements IVaccineCertificate {

    /**
     * Used both to parse and to compare dates, so any time of day is ignored when dates are
     * compared.
     */
    private static final String c_DateFormat = "yyyy-MM-dd";

    public String IDValue;
    public String Surname;
    public String Initials;
    public Date DateOfBirth;

    /** The certificate in a scanned text, or null when the text is not one. */
    public static EVaccinationCertificate parse(String text) {
        try {
            JSONObject json = new JSONObject(text.trim());
            // optString gives "" for a missing key, so a record lacking either identity field is
            // rejected rather than half built.
            if (json.optString("IDValue").isEmpty() || json.optString("Surname").isEmpty()) {
                return null;
            }
            EVaccinationCertificate certificate = new EVaccinationCertificate();
            certificate.IDValue = json.getString("IDValue");
            certificate.Surname = json.getString("Surname");
            certificate.Initials = json.optString("Initials");
            if (!json.optString("DateOfBirth").isEmpty()) {
                certificate.DateOfBirth = new SimpleDateFormat(c_DateFormat, Locale.US).parse(json.getString("DateOfBirth"));
            }
            return certificate;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getIDValue() {
        return IDValue;
    }

    @Override
    public ValidationResult validate(String lastName, String initials, Date dateOfBirth, String idNumber) {
        List<String> mismatches = new ArrayList<>();
        // The ID is always compared: a null or blank idNumber normalises to "" and matches only a
        // blank stored ID.
        if (!normalise(IDValue).equals(normalise(idNumber))) {
            mismatches.add("ID number");
        }
        if (!isEmpty(lastName) && !normalise(Surname).equals(normalise(lastName))) {
            mismatches.add("surname");
        }
        // Only the first letters are compared, so "J.P." against "JK" gives 'J' and 'J', which is
        // no mismatch.
        if (!isEmpty(initials) && !isEmpty(Initials) && Character.toUpperCase(initials.trim().charAt(0)) != Character.toUpperCase(Initials.trim().charAt(0))) {
            mismatches.add("initials");
        }
        if (dateOfBirth != null && DateOfBirth != null && !format(dateOfBirth).equals(format(DateOfBirth))) {
            mismatches.add("date of birth");
        }
        if (mismatches.isEmpty()) {
            return new ValidationResult(true, "");
        }
        // With ID and surname wrong, this gives "Vaccination certificate does not match the ID
        // number, surname."
        return new ValidationResult(false, "Vaccination certificate does not match the " + String.join(", ", mismatches) + ".");
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String normalise(String value) {
        // Removes every whitespace character, so "800101 5009 087" becomes "8001015009087".
        return value == null ? "" : value.replaceAll("\\s", "").toUpperCase(Locale.US);
    }

    private static String format(Date date) {
        return new SimpleDateFormat(c_DateFormat, Locale.US).format(date);
    }
}
