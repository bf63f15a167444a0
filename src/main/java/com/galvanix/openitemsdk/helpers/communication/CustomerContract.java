package com.galvanix.openitemsdk.helpers.communication;

import com.galvanix.openitemsdk.helpers.JSONHelper;

import org.json.JSONObject;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A residence (customer) linked to the contact, with the most people and minors a booking for it
 * may bring; kept in Realm.
 */
public class CustomerContract extends RealmObject {

    @PrimaryKey
    public String CustomerID;
    public String CustomerName;
    public String Address;
    public int MaxNumberOfPeople;
    public int MaxNumberOfMinors;
    public boolean IsPrimary;

    public CustomerContract() {
    }

    /** A residence from the server's record. */
    public CustomerContract(JSONObject json) {
        CustomerID = JSONHelper.getString(json, "CustomerID");
        CustomerName = JSONHelper.getString(json, "CustomerName");
        Address = JSONHelper.getString(json, "Address");
        MaxNumberOfPeople = json.optInt("MaxNumberOfPeople", 0);
        MaxNumberOfMinors = json.optInt("MaxNumberOfMinors", 0);
        IsPrimary = JSONHelper.getBoolean(json, "IsPrimary", false);
    }

    @Override
    public String toString() {
        return Address == null || Address.isEmpty() ? CustomerName : CustomerName + ", " + Address;
    }

    //region REALM MAGIC
    public String realmGet$CustomerID() {
        return CustomerID;
    }

    public String realmGet$CustomerName() {
        return CustomerName;
    }

    public int realmGet$MaxNumberOfPeople() {
        return MaxNumberOfPeople;
    }

    public int realmGet$MaxNumberOfMinors() {
        return MaxNumberOfMinors;
    }
    //endregion
}
