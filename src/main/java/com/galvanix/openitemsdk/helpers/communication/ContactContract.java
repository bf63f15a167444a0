package com.galvanix.openitemsdk.helpers.communication;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A contact of the estate (a resident): who they are and at which customer.
 */
public class ContactContract extends RealmObject {

    @PrimaryKey
    public String ContactGUID;
    public String FullName;
    public String PersonIdentifier;
    public String CustomerName;

    public String realmGet$PersonIdentifier() {
        return PersonIdentifier;
    }
}
