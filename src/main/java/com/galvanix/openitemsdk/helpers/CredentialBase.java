package com.galvanix.openitemsdk.helpers;

import com.galvanix.openitemsdk.helpers.communication.IDisplayItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A person's credential read from an identity document or a user record.
 */
public class CredentialBase implements IDisplayItem {

    /** A South African ID number, typed or read from an ID card or book. */
    public static final String c_DocumentTypeSAID = "RSAID";
    /** A credential made from an OpenItem user record (UserContract). */
    public static final String c_DocumentTypeUser = "OIUSER";

    public String PersonIdentificationNumber;
    public String DocumentNumber;
    public String DocumentType;
    public String DisplayName;
    public String FullName;
    public String FirstNames;
    public String LastName;
    public String Initials;
    public String UserName;
    public String UserGroups;
    public String ContactNumber;
    public String TagBarcode;
    public Date DateOfBirth;
    public Date ValidFrom;
    public Date ValidTo;
    public List<byte[]> Fingerprints = new ArrayList<>();

    public Date getDateOfBirth() {
        return DateOfBirth;
    }

    /**
     * A basic document type is one that the app does not decode itself, so its name tells what the
     * identifier is (a passport, a permit, ...); the decoded types and an empty type are not.
     */
    public static boolean isBasicDocumentType(String documentType) {
        return !StringHelper.isNullOrEmpty(documentType)
                && !c_DocumentTypeSAID.equalsIgnoreCase(documentType)
                && !c_DocumentTypeUser.equalsIgnoreCase(documentType);
    }

    @Override
    public String _id() {
        return PersonIdentificationNumber;
    }

    @Override
    public String _displaySelect() {
        return _display();
    }

    @Override
    public String _display() {
        return StringHelper.isNullOrEmpty(DisplayName) ? FullName : DisplayName;
    }

    @Override
    public void _set_display(String display) {
        DisplayName = display;
    }

    @Override
    public int compareTo(IDisplayItem other) {
        return String.valueOf(_display()).compareToIgnoreCase(String.valueOf(other._display()));
    }
}
