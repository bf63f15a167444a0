package com.galvanix.openitemsdk.helpers.communication;

import io.realm.RealmObject;

/**
 * A visitor's schedule as stored: whom it is for.
 */
public class VisitorScheduleContract extends RealmObject {

    public String PersonIdentifier;

    public String realmGet$PersonIdentifier() {
        return PersonIdentifier;
    }
}
