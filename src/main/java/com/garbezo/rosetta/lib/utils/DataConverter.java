/*
 * Turns byte arrays into upper-case hex text, two characters a byte, through a 16-entry digit
 * table.
 */
package com.garbezo.rosetta.lib.utils;

public class DataConverter {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** Upper-case hex, two digits a byte; "" for null. */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking after the shift drops the sign bits, so byte 0xF3 gives indexes 15 and 3,
            // "F3".
            hex[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
            hex[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(hex);
    }
}
