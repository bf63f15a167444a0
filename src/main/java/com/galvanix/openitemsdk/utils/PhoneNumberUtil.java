package com.galvanix.openitemsdk.utils;

/**
 * Phone number checks.
 */
public class PhoneNumberUtil {

    /** 10 to 15 digits, optionally after a "+"; spaces, dashes and brackets are ignored. */
    public static boolean validatePhoneNumber(String number) {
        return number != null && number.replaceAll("[\\s\\-()]", "").matches("\\+?\\d{10,15}");
    }
}
