package com.garbezo.rosetta.lib.decoders.sadl;

import com.garbezo.rosetta.lib.decoders.sadl.model.DriversLicense;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Parses the decrypted record of a South African driving licence barcode.
 *
 * <pre>
 * header    10 bytes
 * section 1 text (ISO-8859-1). A field ends at 0xE0, or at 0xE1, which also stands for one
 *           empty field after it: four vehicle codes, surname, initials, PrDP code, ID country of
 *           issue, licence country of issue, four vehicle restrictions, licence number; then the
 *           13-digit ID number.
 * section 2 4-bit digits, high nibble first: ID number type (2 digits), four licence code issue
 *           dates, driver restriction codes (2), PrDP expiry date, licence issue number (2), birth
 *           date, valid from, valid to, gender (2). A date is yyyyMMdd, or the one digit 0xA when
 *           there is none.
 * </pre>
 *
 * The photo that follows is not read.
 */
public class SADLParser {

    private static final int HEADER = 10;
    private static final int TEXT_FIELDS = 14;
    private static final int ID_NUMBER_LENGTH = 13;
    private static SADLParser mInstance;

    private byte[] mData;
    private int mNibble;

    public static synchronized SADLParser getInstance() {
        if (mInstance == null) {
            mInstance = new SADLParser();
        }
        return mInstance;
    }

    public synchronized DriversLicense parse(byte[] data) throws IOException {
        if (data == null || data.length < HEADER + TEXT_FIELDS + ID_NUMBER_LENGTH) {
            throw new EOFException("The licence record is too short");
        }
        List<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        int i = HEADER;
        while (fields.size() < TEXT_FIELDS) {
            if (i >= data.length) {
                throw new EOFException("The licence record's text does not end");
            }
            int b = data[i++] & 0xFF;
            if (b == 0xE0) {
                fields.add(field.toString());
                field.setLength(0);
            } else if (b == 0xE1) {
                if (field.length() > 0) {
                    fields.add(field.toString());
                    field.setLength(0);
                }
                if (fields.size() < TEXT_FIELDS) {
                    fields.add("");
                }
            } else {
                field.append((char) b);
            }
        }
        if (i + ID_NUMBER_LENGTH > data.length) {
            throw new EOFException("The licence record has no ID number");
        }
        DriversLicense dl = new DriversLicense();
        dl.vehicleCodes = nonEmpty(fields.subList(0, 4));
        dl.surname = fields.get(4);
        dl.initials = fields.get(5);
        dl.prdpCode = fields.get(6);
        dl.idCountryOfIssue = fields.get(7);
        dl.licenseCountryOfIssue = fields.get(8);
        dl.vehicleRestrictions = nonEmpty(fields.subList(9, 13));
        dl.licenseNumber = fields.get(13);
        dl.idNumber = new String(data, i, ID_NUMBER_LENGTH, StandardCharsets.ISO_8859_1);

        mData = data;
        mNibble = (i + ID_NUMBER_LENGTH) * 2;
        dl.idNumberType = readDigits(2);
        for (int code = 0; code < 4; code++) {
            Date issued = readDate();
            if (issued != null) {
                dl.licenseCodeIssueDates.add(issued);
            }
        }
        dl.driverRestrictionCodes = readDigits(2);
        dl.prdpPermitExpiryDate = readDate();
        dl.licenseIssueNumber = readDigits(2);
        dl.birthDate = readDate();
        dl.validFrom = readDate();
        dl.validTo = readDate();
        dl.gender = readDigits(2);
        return dl;
    }

    private static List<String> nonEmpty(List<String> values) {
        List<String> result = new ArrayList<>();
        for (String value : values) {
            if (!value.isEmpty()) {
                result.add(value);
            }
        }
        return result;
    }

    private int readNibble() throws EOFException {
        if (mNibble / 2 >= mData.length) {
            throw new EOFException("The licence record's dates are cut short");
        }
        int b = mData[mNibble / 2] & 0xFF;
        int nibble = mNibble % 2 == 0 ? b >> 4 : b & 0x0F;
        mNibble++;
        return nibble;
    }

    private String readDigits(int count) throws EOFException {
        StringBuilder digits = new StringBuilder();
        for (int n = 0; n < count; n++) {
            digits.append(Integer.toHexString(readNibble()));
        }
        return digits.toString();
    }

    private Date readDate() throws IOException {
        int first = readNibble();
        if (first == 0xA) {
            return null;
        }
        String digits = Integer.toHexString(first) + readDigits(7);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setLenient(false);
        try {
            return format.parse(digits);
        } catch (ParseException e) {
            throw new IOException("Not a date: " + digits);
        }
    }
}
