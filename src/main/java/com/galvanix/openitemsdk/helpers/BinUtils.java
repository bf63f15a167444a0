package com.galvanix.openitemsdk.helpers;

/**
 * Binary helpers.
 */
public class BinUtils {

    /** Two hex digits a byte; throws IllegalArgumentException on an odd length or a non-hex digit. */
    public static byte[] hexStringToByteArray(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd hex length");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Not a hex digit at " + 2 * i);
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }
}
