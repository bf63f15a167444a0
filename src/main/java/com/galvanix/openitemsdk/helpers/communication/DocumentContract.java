package com.galvanix.openitemsdk.helpers.communication;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * An identity document of the user, stored after the server accepted it: its type ("Credential"),
 * the document type, the scanned text, the photo as base64 and its validity. ID, the document's
 * number, is the primary key.
 */
public class DocumentContract extends RealmObject {
    @PrimaryKey
    public String ID;
    public String Type;
    public String DocumentType;
    public String Document;
    public String ImageBase64;
    public Date ValidFrom;
    public Date ValidTo;

    public String realmGet$ID() {
        return this.ID;
    }

    public void realmSet$ID(String value) {
        this.ID = value;
    }

    public String realmGet$Type() {
        return this.Type;
    }

    public void realmSet$Type(String value) {
        this.Type = value;
    }

    public String realmGet$DocumentType() {
        return this.DocumentType;
    }

    public void realmSet$DocumentType(String value) {
        this.DocumentType = value;
    }

    public String realmGet$Document() {
        return this.Document;
    }

    public void realmSet$Document(String value) {
        this.Document = value;
    }

    public String realmGet$ImageBase64() {
        return this.ImageBase64;
    }

    public void realmSet$ImageBase64(String value) {
        this.ImageBase64 = value;
    }

    public Date realmGet$ValidFrom() {
        return this.ValidFrom;
    }

    public void realmSet$ValidFrom(Date value) {
        this.ValidFrom = value;
    }

    public Date realmGet$ValidTo() {
        return this.ValidTo;
    }

    public void realmSet$ValidTo(Date value) {
        this.ValidTo = value;
    }
}
