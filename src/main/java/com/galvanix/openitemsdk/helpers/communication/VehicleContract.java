package com.galvanix.openitemsdk.helpers.communication;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A vehicle as the gate keeps it, by its registration number.
 */
public class VehicleContract extends RealmObject {

    @PrimaryKey
    public String RegistrationNumber;
}
