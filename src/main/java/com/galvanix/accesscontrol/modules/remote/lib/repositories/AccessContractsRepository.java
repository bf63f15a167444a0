package com.galvanix.accesscontrol.modules.remote.lib.repositories;

import com.galvanix.openitemsdk.helpers.APIHelper;
import com.galvanix.openitemsdk.helpers.communication.AccessContracts;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;

import io.reactivex.Single;
import io.realm.Realm;

import org.json.JSONArray;

import java.util.HashMap;

/**
 * The checkpoints the contact may open: fetched from the server and stored in Realm in place of
 * those stored before.
 */
public class AccessContractsRepository {

    public static final String PATH_ACCESS_CONTRACTS = "/Remotes/AccessContracts";

    /** Fetches the list; an answer without an error replaces the stored checkpoints. */
    public static Single<HttpResponseResult> RequestAccessContracts() {
        return HttpClientHelper.volleyPOSTFormDataWithObservable(
                APIHelper.getBaseUrlWithPathString(PATH_ACCESS_CONTRACTS), new HashMap<String, String>())
                .doOnSuccess(result -> {
                    if (result.Error == null && result.JSONArrayResult != null) {
                        store(result.JSONArrayResult);
                    }
                });
    }

    private static void store(JSONArray checkpoints) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                r.where(AccessContracts.class).findAll().deleteAllFromRealm();
                for (int i = 0; i < checkpoints.length(); i++) {
                    r.copyToRealmOrUpdate(AccessContracts.fromJSON(checkpoints.optJSONObject(i)));
                }
            });
        }
    }
}
