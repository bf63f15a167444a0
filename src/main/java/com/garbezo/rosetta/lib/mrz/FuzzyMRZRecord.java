package com.garbezo.rosetta.lib.mrz;

import com.garbezo.rosetta.lib.mrz.types.MrzFormat;

import java.io.Serializable;

/**
 * The fields of a machine readable zone read by OCR. The lines are cut or filled with '<' to the
 * format's width; letters read in a field of digits, and digits read in a field of letters, are
 * taken for the character they resemble (O and 0, I and 1, S and 5, ...). Among formats of the same
 * size the document code decides: V is a visa, IDFRA a French identity card. Dates are YYMMDD as
 * in the zone; fields that the format lacks are "".
 */
public class FuzzyMRZRecord implements Serializable {

    private final MrzFormat mFormat;
    private String mDocumentCode = "";
    private String mIssuingCountry = "";
    private String mDocumentNumber = "";
    private String mSurname = "";
    private String mGivenNames = "";
    private String mNationality = "";
    private String mDateOfBirth = "";
    private String mSex = "";
    private String mExpiryDate = "";
    private String mOptionalData = "";

    public FuzzyMRZRecord(MrzFormat format, String text) {
        String[] lines = lines(format, text);
        mFormat = kind(format, lines[0]);
        mDocumentCode = text(letters(lines[0].substring(0, 2)));
        mIssuingCountry = text(letters(lines[0].substring(2, 5)));
        if (mFormat == MrzFormat.MRTD_TD1) {
            mDocumentNumber = text(lines[0].substring(5, 14));
            mOptionalData = text(lines[0].substring(15, 30));
            mDateOfBirth = digits(lines[1].substring(0, 6));
            mSex = text(letters(lines[1].substring(7, 8)));
            mExpiryDate = digits(lines[1].substring(8, 14));
            mNationality = text(letters(lines[1].substring(15, 18)));
            setNames(lines[2]);
        } else if (mFormat == MrzFormat.FRENCH_ID) {
            mSurname = text(letters(lines[0].substring(5, 30)));
            mOptionalData = text(lines[0].substring(30, 36));
            mDocumentNumber = text(lines[1].substring(0, 12));
            mGivenNames = text(letters(lines[1].substring(13, 27)));
            mDateOfBirth = digits(lines[1].substring(27, 33));
            mSex = text(letters(lines[1].substring(34, 35)));
            mNationality = mIssuingCountry;
        } else {
            setNames(lines[0].substring(5));
            mDocumentNumber = text(lines[1].substring(0, 9));
            mNationality = text(letters(lines[1].substring(10, 13)));
            mDateOfBirth = digits(lines[1].substring(13, 19));
            mSex = text(letters(lines[1].substring(20, 21)));
            mExpiryDate = digits(lines[1].substring(21, 27));
            // a passport ends with the optional data's check digit and the composite one
            mOptionalData = text(lines[1].substring(28, mFormat == MrzFormat.PASSPORT ? 42 : mFormat.columns - 1));
        }
    }

    private static String[] lines(MrzFormat format, String text) {
        String[] lines = new String[format.rows];
        String[] read = (text == null ? "" : text.trim()).split("\\s*\\n\\s*");
        for (int row = 0; row < format.rows; row++) {
            StringBuilder line = new StringBuilder(row < read.length ? read[row].toUpperCase().replaceAll("[^A-Z0-9<]", "<") : "");
            line.setLength(Math.min(line.length(), format.columns));
            while (line.length() < format.columns) {
                line.append('<');
            }
            lines[row] = line.toString();
        }
        return lines;
    }

    private static MrzFormat kind(MrzFormat format, String firstLine) {
        boolean visa = firstLine.startsWith("V");
        if (format.rows == 2 && format.columns == 44) {
            return visa ? MrzFormat.MRV_VISA_A : MrzFormat.PASSPORT;
        }
        if (format.rows == 2 && format.columns == 36) {
            return firstLine.startsWith("IDFRA") ? MrzFormat.FRENCH_ID : visa ? MrzFormat.MRV_VISA_B : MrzFormat.MRTD_TD2;
        }
        return format;
    }

    private void setNames(String field) {
        int split = field.indexOf("<<");
        mSurname = text(letters(split < 0 ? field : field.substring(0, split)));
        mGivenNames = split < 0 ? "" : text(letters(field.substring(split + 2)));
    }

    private static String translate(String value, String from, String to) {
        StringBuilder result = new StringBuilder(value);
        for (int i = 0; i < result.length(); i++) {
            int at = from.indexOf(result.charAt(i));
            if (at >= 0) {
                result.setCharAt(i, to.charAt(at));
            }
        }
        return result.toString();
    }

    private static String digits(String value) {
        return translate(value, "OQDILZSBG", "000112586");
    }

    private static String letters(String value) {
        return translate(value, "012568", "OIZSGB");
    }

    /** '<' as a space, runs of them as one, none at either end. */
    private static String text(String value) {
        return value.replaceAll("<+", " ").trim();
    }

    public MrzFormat getFormat() {
        return mFormat;
    }

    public String getDocumentCode() {
        return mDocumentCode;
    }

    public String getIssuingCountry() {
        return mIssuingCountry;
    }

    public String getDocumentNumber() {
        return mDocumentNumber;
    }

    public String getSurname() {
        return mSurname;
    }

    public String getGivenNames() {
        return mGivenNames;
    }

    public String getNationality() {
        return mNationality;
    }

    public String getDateOfBirth() {
        return mDateOfBirth;
    }

    public String getSex() {
        return mSex;
    }

    public String getExpiryDate() {
        return mExpiryDate;
    }

    public String getOptionalData() {
        return mOptionalData;
    }
}
