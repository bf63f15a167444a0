package com.galvanix.accesscontrol.lib;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.openitemsdk.helpers.APIHelper;
import com.galvanix.openitemsdk.helpers.communication.CustomerContract;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;

import org.json.JSONArray;

import java.io.IOException;
import java.util.HashMap;

import io.reactivex.Completable;
import io.realm.Realm;

/**
 * The residences (customers) linked to the contact, fetched into Realm by refresh(). The active
 * residence is the one of AppData's customer ID, which the contact's record sets and the advanced
 * booking form changes.
 */
public class ResidenceManager {

    /** Replaces the stored residences with the server's. */
    public static Completable refresh() {
        return HttpClientHelper.volleyPOSTFormDataWithObservable(
                        APIHelper.getBaseUrlWithPathString("Contacts/GetLinkedCustomers"), new HashMap<String, String>())
                .flatMapCompletable(result -> {
                    final JSONArray customers = result.JSONArrayResult;
                    if (result.Error != null || customers == null) {
                        return Completable.error(result.Error != null ? result.Error : new IOException(result.getMessage()));
                    }
                    try (Realm realm = Realm.getDefaultInstance()) {
                        realm.executeTransaction(r -> {
                            r.where(CustomerContract.class).findAll().deleteAllFromRealm();
                            for (int i = 0; i < customers.length(); i++) {
                                r.copyToRealmOrUpdate(new CustomerContract(customers.optJSONObject(i)));
                            }
                        });
                    }
                    return Completable.complete();
                });
    }

    /** Whether the contact has more than one residence to book for. */
    public static boolean hasLinkedResidences() {
        try (Realm realm = Realm.getDefaultInstance()) {
            return realm.where(CustomerContract.class).count() > 1;
        }
    }

    public static ArrayAdapter<CustomerContract> getAdapter(Context context) {
        try (Realm realm = Realm.getDefaultInstance()) {
            return new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                    realm.copyFromRealm(realm.where(CustomerContract.class).findAll()));
        }
    }

    /** The residence of AppData's customer ID, or null. */
    public static CustomerContract getActiveResidence() {
        try (Realm realm = Realm.getDefaultInstance()) {
            CustomerContract residence = realm.where(CustomerContract.class)
                    .equalTo("CustomerID", AppData.getInstance().getCustomerID()).findFirst();
            return residence == null ? null : realm.copyFromRealm(residence);
        }
    }

    /** The residence marked primary, else the first, or null when there is none. */
    public static CustomerContract getPrimaryResidence() {
        try (Realm realm = Realm.getDefaultInstance()) {
            CustomerContract residence = realm.where(CustomerContract.class).equalTo("IsPrimary", true).findFirst();
            if (residence == null) {
                residence = realm.where(CustomerContract.class).findFirst();
            }
            return residence == null ? null : realm.copyFromRealm(residence);
        }
    }
}
