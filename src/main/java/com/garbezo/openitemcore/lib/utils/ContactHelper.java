package com.garbezo.openitemcore.lib.utils;

/**
 * Contact data as the app stores it.
 */
public class ContactHelper {

    /** A phone number as dialled: digits only, after a leading "+" if it has one; null stays null. */
    public static String getContactNumber(String number) {
        if (number == null) {
            return null;
        }
        String digits = number.replaceAll("\\D", "");
        return number.trim().startsWith("+") ? "+" + digits : digits;
    }
}
