package com.garbezo.rosetta.lib.decoders.mozdl;

import com.garbezo.rosetta.lib.decoders.iso.ISO18013CardInfo;
import com.garbezo.rosetta.lib.exceptions.InvalidBarcodeException;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Parses the barcode of a Mozambican driving licence: ISO-8859-1 text whose fields are separated
 * by '|', in this order: licence number, surname, given names, date of birth, date of issue,
 * expiry date, issuing authority, restriction codes (separated by ','), gender. Dates are
 * dd/MM/yyyy; an empty field is not given. The country of issue is MOZ.
 */
public class MOZDLParser {

    private static final int FIELDS = 9;
    private static MOZDLParser mInstance;

    public static synchronized MOZDLParser getInstance() {
        if (mInstance == null) {
            mInstance = new MOZDLParser();
        }
        return mInstance;
    }

    public ISO18013CardInfo parse(byte[] data) throws InvalidBarcodeException {
        String[] fields = data == null ? new String[0] : new String(data, StandardCharsets.ISO_8859_1).trim().split("\\|", -1);
        if (fields.length != FIELDS || fields[0].trim().isEmpty()) {
            throw new InvalidBarcodeException();
        }
        ISO18013CardInfo cardInfo = new ISO18013CardInfo();
        cardInfo.setLicenseNo(fields[0].trim());
        cardInfo.setSurname(fields[1].trim());
        StringBuilder initials = new StringBuilder();
        for (String name : fields[2].trim().split("\\s+")) {
            if (!name.isEmpty()) {
                initials.append(name.charAt(0));
            }
        }
        cardInfo.setInitials(initials.toString());
        cardInfo.setDOB(parseDate(fields[3]));
        cardInfo.setDateIssued(parseDate(fields[4]));
        cardInfo.setExpiryDate(parseDate(fields[5]));
        cardInfo.setIssuingAuthority(fields[6].trim());
        List<String> restrictions = new ArrayList<>();
        for (String code : fields[7].split(",")) {
            if (!code.trim().isEmpty()) {
                restrictions.add(code.trim());
            }
        }
        cardInfo.setRestrictions(restrictions);
        cardInfo.setGender(fields[8].trim());
        cardInfo.setCountryOfIssue("MOZ");
        return cardInfo;
    }

    private static Date parseDate(String value) throws InvalidBarcodeException {
        if (value.trim().isEmpty()) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        format.setLenient(false);
        try {
            return format.parse(value.trim());
        } catch (ParseException e) {
            throw new InvalidBarcodeException();
        }
    }
}
