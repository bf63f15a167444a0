/*
 * Keeps the resident's regular visitors in Realm. refresh fetches the list for AppData's member
 * number and replaces every stored RegularVisitorContract, searchByGUID reads one back through the
 * Realm kept in mRealm, and update posts edits to the server without touching Realm. getException
 * is the shared test for a server refusal, also used by the schedule repository.
 */
package com.galvanix.accesscontrol.modules.regulars.data;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.regulars.data.interfaces.IRegularVisitorRepository;
import com.galvanix.accesscontrol.modules.regulars.data.model.RegularVisitorSearchResult;
import com.galvanix.openitemsdk.helpers.APIHelper;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;
import com.galvanix.openitemsdk.models.RegularVisitorContract;

import org.json.JSONArray;

import java.io.IOException;
import java.util.HashMap;
import java.util.NoSuchElementException;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.realm.Realm;

/**
 * The resident's visitors (regulars and possible regulars) between the server and Realm. Searches
 * read the Realm instance this repository opens on the thread of its first search; dispose()
 * closes it.
 */
public class RegularVisitorsRepository implements IRegularVisitorRepository {

    /**
     * Opened by the first searchByGUID and shared by later ones, so the managed visitors placed in
     * results stay readable until dispose closes it.
     */
    private Realm mRealm;

    /** The server's refusal as an exception, or null when it accepted the call. */
    static Throwable getException(HttpResponseResult result) {
        // A transport error with no JSON body is passed on unchanged. An error that came with a
        // body, or a return code other than 200, becomes an IOException with the server's message;
        // for example, code 500 with no Error gives IOException(message).
        if (result.Error != null && result.JSONObjectResult == null) {
            return result.Error;
        }
        return result.Error != null || result.getReturnCode() != 200 ? new IOException(result.getMessage()) : null;
    }

    @Override
    public Completable refresh(boolean force) {
        // defer puts off the stored-visitor count and the request until subscription, so each
        // subscriber checks Realm afresh.
        return Completable.defer(() -> {
            if (!force) {
                try (Realm realm = Realm.getDefaultInstance()) {
                    // Without force, even one stored visitor is enough to skip the request.
                    if (realm.where(RegularVisitorContract.class).count() > 0) {
                        return Completable.complete();
                    }
                }
            }
            HashMap<String, String> form = new HashMap<>();
            form.put("MemberNumber", AppData.getInstance().getMemberNumber());
            return HttpClientHelper.volleyPOSTFormDataWithObservable(APIHelper.getBaseUrlWithPathString("RegularVisitors/GetRegularVisitors"), form)
                    .flatMapCompletable(result -> {
                        Throwable error = getException(result);
                        final JSONArray visitors = result.JSONArrayResult;
                        // A reply that was accepted but carries no array still fails, with the
                        // server's message.
                        if (error != null || visitors == null) {
                            return Completable.error(error != null ? error : new IOException(result.getMessage()));
                        }
                        try (Realm realm = Realm.getDefaultInstance()) {
                            realm.executeTransaction(r -> {
                                // All visitors are deleted and the new list is inserted in one
                                // transaction, so visitors the server no longer returns disappear;
                                // if the transaction fails, the old list stays.
                                r.where(RegularVisitorContract.class).findAll().deleteAllFromRealm();
                                for (int i = 0; i < visitors.length(); i++) {
                                    r.copyToRealmOrUpdate(new RegularVisitorContract(visitors.optJSONObject(i)));
                                }
                            });
                        }
                        return Completable.complete();
                    });
        });
    }

    @Override
    public Single<RegularVisitorSearchResult> searchByGUID(String guid) {
        return Single.fromCallable(() -> {
            // The Realm opened here belongs to the thread that runs this callable, so later
            // searches and dispose have to run on that thread.
            if (mRealm == null) {
                mRealm = Realm.getDefaultInstance();
            }
            RegularVisitorContract visitor = mRealm.where(RegularVisitorContract.class).equalTo("VisitorGuid", guid).findFirst();
            if (visitor == null) {
                throw new NoSuchElementException("The regular visitor was not found.");
            }
            RegularVisitorSearchResult result = new RegularVisitorSearchResult(guid);
            result.setVisitor(visitor);
            return result;
        });
    }

    @Override
    public Single<String> update(String personIdentifier, String visitorGuid, HashMap<String, Object> map) {
        // The caller's map is copied, so the keys added below don't change it; they replace any
        // entries in the map that have the same names.
        HashMap<String, Object> form = new HashMap<>(map);
        form.put("MemberNumber", AppData.getInstance().getMemberNumber());
        form.put("PersonIdentifier", personIdentifier);
        form.put("VisitorGuid", visitorGuid);
        return HttpClientHelper.volleyPOSTFormDataWithObservable(APIHelper.getBaseUrlWithPathString("RegularVisitors/UpdateRegularVisitor"), form)
                .flatMap(result -> {
                    Throwable error = getException(result);
                    return error != null ? Single.error(error) : Single.just(result.getMessage());
                });
    }

    @Override
    public void dispose() {
        // The null check makes a second dispose, or one before any search, do nothing; resetting
        // the field lets a later search open a new Realm.
        if (mRealm != null) {
            mRealm.close();
            mRealm = null;
        }
    }
}
