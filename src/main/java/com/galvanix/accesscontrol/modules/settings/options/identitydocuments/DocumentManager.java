package com.galvanix.accesscontrol.modules.settings.options.identitydocuments;

import com.galvanix.openitemsdk.helpers.communication.DocumentContract;

import io.reactivex.Completable;
import io.realm.Realm;

import java.util.List;

/** The identity documents kept on this device, in Realm. */
public class DocumentManager {

    /** Saves the document, replacing a stored one of the same ID. */
    public static Completable store(DocumentContract document) {
        return Completable.fromAction(() -> {
            try (Realm realm = Realm.getDefaultInstance()) {
                realm.executeTransaction(r -> r.copyToRealmOrUpdate(document));
            }
        });
    }

    /** Unmanaged copies of the stored documents. */
    public static List<DocumentContract> getDocuments() {
        try (Realm realm = Realm.getDefaultInstance()) {
            return realm.copyFromRealm(realm.where(DocumentContract.class).findAll());
        }
    }
}
