package com.garbezo.openitemcore.lib.utils;

import io.realm.Realm;
import io.realm.RealmModel;

/**
 * Realm shortcuts.
 */
public class RealmHelper {

    /** A detached copy of a stored object, to keep or change outside a transaction; null stays null. */
    public static <T extends RealmModel> T copyFromRealm(T object) {
        if (object == null) {
            return null;
        }
        try (Realm realm = Realm.getDefaultInstance()) {
            return realm.copyFromRealm(object);
        }
    }
}
