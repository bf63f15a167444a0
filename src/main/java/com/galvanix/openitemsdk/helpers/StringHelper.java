package com.galvanix.openitemsdk.helpers;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * String utilities shared by the SDK and the app, with the South African ID number rules
 * (YYMMDD SSSS C A Z, the last digit a Luhn check digit).
 */
public class StringHelper {

    public static boolean isNullOrEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNullOrWhitespace(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean startWithIgnoreCase(String value, String prefix) {
        return value != null && prefix != null && value.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /**
     * Compares two values after URL decoding, with all whitespace removed and case ignored. Two
     * nulls are equal; a single null is not.
     */
    public static boolean isEqualsIgnoreCaseAndWhiteSpaceAndEncoding(String first, String second) {
        if (first == null || second == null) {
            return first == second;
        }
        return normalise(first).equalsIgnoreCase(normalise(second));
    }

    private static String normalise(String value) {
        try {
            value = URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // Keep the raw value
        }
        return value.replaceAll("\\s+", "");
    }

    public static String UTF8URLEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * The file name of a URL: the CDN prefix and any query string (the cache buster) are dropped,
     * the last path segment is kept and URL decoded. Never null.
     */
    public static String StripURLCacheAndDecodeFilename(String cdnPrefix, String url) {
        if (url == null) {
            return "";
        }
        String name = cdnPrefix != null && url.startsWith(cdnPrefix) ? url.substring(cdnPrefix.length()) : url;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        try {
            return URLDecoder.decode(name, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return name;
        }
    }

    /** The visitor PIN of a case: the digits of its case id. */
    public static String getPINfromCaseId(String caseId) {
        return caseId == null ? "" : caseId.replaceAll("\\D", "");
    }

    /** Shows only the last four characters of an identifier (half of a shorter one), e.g. "*********9087". */
    public static String maskPersonIdentifier(String personIdentifier) {
        if (personIdentifier == null) {
            return "";
        }
        int shown = Math.min(4, personIdentifier.length() / 2);
        StringBuilder masked = new StringBuilder();
        for (int i = 0; i < personIdentifier.length() - shown; i++) {
            masked.append('*');
        }
        return masked.append(personIdentifier.substring(personIdentifier.length() - shown)).toString();
    }

    /** A server date: ISO date and time ("2021-05-01T10:30:00"), else any DateHelper format; null if none. */
    public static Date parseDateTime(String value) {
        if (isNullOrEmpty(value)) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(value);
        } catch (ParseException e) {
            SimpleDateFormat format = DateHelper.getDateFormatter(value);
            try {
                return format == null ? null : format.parse(value);
            } catch (ParseException e1) {
                return null;
            }
        }
    }

    /** A 13-digit South African ID number with a real date of birth and a valid Luhn check digit. */
    public static boolean isValidSAID(String id) {
        if (id == null || !id.trim().matches("\\d{13}")) {
            return false;
        }
        id = id.trim();
        if (getSAIDDateOfBirth(id) == null) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 13; i++) {
            int digit = id.charAt(12 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /** The date of birth in an ID number's first six digits; a year after this one is of the last century. */
    private static Date getSAIDDateOfBirth(String id) {
        int year = Integer.parseInt(id.substring(0, 2));
        int month = Integer.parseInt(id.substring(2, 4));
        int day = Integer.parseInt(id.substring(4, 6));
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        year += year > thisYear % 100 ? 1900 : 2000;
        Calendar calendar = Calendar.getInstance();
        calendar.setLenient(false);
        calendar.clear();
        calendar.set(year, month - 1, day);
        try {
            return calendar.getTime();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The credential in a typed or scanned text: a South African ID number, or the "|"-separated
     * text of an ID card's barcode (surname, names, ... and the ID number). Null when neither.
     */
    public static CredentialBase GetCredential(String text) {
        if (text == null) {
            return null;
        }
        String[] fields = text.trim().split("\\|");
        for (int i = 0; i < fields.length; i++) {
            String id = fields[i].trim();
            if (isValidSAID(id)) {
                CredentialBase credential = new CredentialBase();
                credential.PersonIdentificationNumber = id;
                credential.DocumentNumber = id;
                credential.DocumentType = CredentialBase.c_DocumentTypeSAID;
                credential.DateOfBirth = getSAIDDateOfBirth(id);
                if (fields.length > 1) {
                    credential.LastName = fields[0].trim();
                    credential.FirstNames = fields[1].trim();
                    credential.FullName = credential.FirstNames + " " + credential.LastName;
                    credential.DisplayName = credential.FullName;
                }
                return credential;
            }
        }
        return null;
    }
}
