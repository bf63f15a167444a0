/*
 * Turns ISO 18013 card data into an ISO18013CardInfo by reading fields in a fixed order from a
 * sequential stream reader. It also tests whether a parsed result lacks all identifying data,
 * which Rosetta uses to decide whether to fall back to another parser.
 */
package com.garbezo.rosetta.lib.decoders.iso;

import com.garbezo.rosetta.lib.decoders.iso.lib.ISOByteStreamReader;

public class ISO18013Parser {

    private static final String TAG = "ISO18013Parser";

    /**
     * The reader advances with each call, so the order of these reads must match the field order
     * in the data. readBlock is called first, before any field is read.
     */
    public static ISO18013CardInfo Parse(byte[] data) {
        ISO18013CardInfo cardInfo = new ISO18013CardInfo();

        ISOByteStreamReader reader = new ISOByteStreamReader(data);
        reader.readBlock();
        cardInfo.setSurname(reader.readFieldAsString());
        cardInfo.setInitials(reader.readFieldAsString());
        cardInfo.setDOB(reader.readFieldAsDate());
        cardInfo.setDateIssued(reader.readFieldAsDate());
        cardInfo.setExpiryDate(reader.readFieldAsDate());
        cardInfo.setCountryOfIssue(reader.readFieldAsString());
        cardInfo.setIssuingAuthority(reader.readFieldAsString());
        cardInfo.setLicenseNo(reader.readFieldAsString());
        cardInfo.setRestrictions(reader.readFieldAsRestrictions());
        cardInfo.setGender(reader.readFieldAsString());
        return cardInfo;
    }

    /**
     * Only seven fields are checked, and all of them must be empty or null; gender, issuing
     * authority and restrictions are ignored. The string getters must return non-null values, or
     * isEmpty is called on null.
     */
    public static boolean isEmpty(ISO18013CardInfo cardInfo) {
        return cardInfo.getSurname().isEmpty()
                && cardInfo.getInitials().isEmpty()
                && cardInfo.getDOB() == null
                && cardInfo.getDateIssued() == null
                && cardInfo.getExpiryDate() == null
                && cardInfo.getCountryOfIssue().isEmpty()
                && cardInfo.getLicenseNo().isEmpty();
    }

}
