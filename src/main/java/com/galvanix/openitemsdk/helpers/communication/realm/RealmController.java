package com.galvanix.openitemsdk.helpers.communication.realm;

import android.util.Log;

import io.realm.Realm;

/** Opens the app's Realm for the screens that keep an instance while they show its results. */
public class RealmController {

    private static final String TAG = "RealmController";

    private static RealmController sInstance;

    public static synchronized RealmController getInstance() {
        if (sInstance == null) {
            sInstance = new RealmController();
        }
        return sInstance;
    }

    /**
     * The default Realm, which the caller closes. When it can't be opened, rethrow decides between
     * throwing and answering null.
     */
    public Realm getDefaultInstance(boolean rethrow) {
        try {
            return Realm.getDefaultInstance();
        } catch (RuntimeException e) {
            Log.e(TAG, "Unable to open Realm: " + e);
            if (rethrow) {
                throw e;
            }
            return null;
        }
    }
}
