package com.garbezo.rosetta.lib.decoders.iso.lib;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Reads an ISO 18013 licence record from the front, one field at a time.
 *
 * <pre>
 * block  := 0x01 length:uint16 (big-endian, the bytes of the fields that follow) field*
 * field  := length:uint8 value[length]
 * string : ISO-8859-1 text
 * date   : 4 bytes of BCD digits DDMMYYYY; a field of length 0 is no date
 * restrictions : restriction codes as text, separated by ','
 * </pre>
 *
 * Nothing is thrown: data that is not a block, and fields read past the block's end, give ""
 * (strings), null (dates) or an empty list (restrictions).
 */
public class ISOByteStreamReader {

    public static final int BLOCK_TAG = 0x01;

    private final byte[] mData;
    private int mPosition = 0;
    private int mLimit = 0;

    public ISOByteStreamReader(byte[] data) {
        mData = data == null ? new byte[0] : data;
    }

    /**
     * Reads the header of the block at the current position; its fields are then read in order.
     * Returns false, and leaves no field to read, when the data holds no whole block there.
     */
    public boolean readBlock() {
        if (mData.length - mPosition >= 3 && (mData[mPosition] & 0xFF) == BLOCK_TAG) {
            int length = ((mData[mPosition + 1] & 0xFF) << 8) | (mData[mPosition + 2] & 0xFF);
            if (mPosition + 3 + length <= mData.length) {
                mPosition += 3;
                mLimit = mPosition + length;
                return true;
            }
        }
        mLimit = mPosition;
        return false;
    }

    private byte[] readField() {
        if (mPosition >= mLimit) {
            return null;
        }
        int length = mData[mPosition] & 0xFF;
        if (mPosition + 1 + length > mLimit) {
            mPosition = mLimit;
            return null;
        }
        byte[] value = new byte[length];
        System.arraycopy(mData, mPosition + 1, value, 0, length);
        mPosition += 1 + length;
        return value;
    }

    public String readFieldAsString() {
        byte[] value = readField();
        return value == null ? "" : new String(value, StandardCharsets.ISO_8859_1).trim();
    }

    public Date readFieldAsDate() {
        byte[] value = readField();
        if (value == null || value.length != 4) {
            return null;
        }
        StringBuilder digits = new StringBuilder();
        for (byte b : value) {
            digits.append((b >> 4) & 0x0F).append(b & 0x0F);
        }
        if (digits.length() != 8) {
            return null; // a nibble above 9 is no BCD digit
        }
        SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy", Locale.US);
        format.setLenient(false);
        try {
            return format.parse(digits.toString());
        } catch (ParseException e) {
            return null;
        }
    }

    public List<String> readFieldAsRestrictions() {
        List<String> restrictions = new ArrayList<>();
        for (String code : readFieldAsString().split(",")) {
            if (!code.trim().isEmpty()) {
                restrictions.add(code.trim());
            }
        }
        return restrictions;
    }
}
