package com.galvanix.openitemsdk.helpers.communication;

import android.content.Context;

import io.realm.Case;
import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * The gate's lookups in the stored users and regular visitor schedules. Each answers a copy,
 * detached from the database.
 */
public class RealmHelper {

    public interface CallBack<T> {
        void onSuccess(T result);
    }

    /**
     * The stored user whose GUID, user name or person identifier is the value (ignoring case), or
     * null, told to the callback on this thread's Looper once the query has run.
     */
    public static void findUserByUserGuidorUserNameorPersonIdentifierWithCallBack(Context context, String value, CallBack<UserContract> callBack) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<UserContract> users = realm.where(UserContract.class)
                .equalTo("UserGuid", value, Case.INSENSITIVE).or()
                .equalTo("UserName", value, Case.INSENSITIVE).or()
                .equalTo("PersonIdentifier", value, Case.INSENSITIVE)
                .findAllAsync();
        users.addChangeListener(new OrderedRealmCollectionChangeListener<RealmResults<UserContract>>() {
            @Override
            public void onChange(RealmResults<UserContract> results, OrderedCollectionChangeSet changeSet) {
                results.removeChangeListener(this);
                UserContract user = results.isEmpty() ? null : realm.copyFromRealm(results.get(0));
                realm.close();
                callBack.onSuccess(user);
            }
        });
    }

    /**
     * The regular visitor schedule of a person, of a vehicle, or of both (a null value is not
     * matched), the one that ends last first; null when there is none.
     */
    public static RegularContract findVisitorScheduleRegular(String personIdentifier, String registrationNo) {
        try (Realm realm = Realm.getDefaultInstance()) {
            RealmQuery<RegularContract> query = realm.where(RegularContract.class);
            if (personIdentifier != null) {
                query.equalTo("PersonIdentifier", personIdentifier, Case.INSENSITIVE);
            }
            if (registrationNo != null) {
                query.equalTo("VehicleRegNo", registrationNo, Case.INSENSITIVE);
            }
            RegularContract regular = query.sort("EndDate", Sort.DESCENDING).findFirst();
            return regular == null ? null : realm.copyFromRealm(regular);
        }
    }

    /** The regular visitor schedule of this driver in this vehicle; null when there is none. */
    public static RegularContract findVehicleBasedVisitorScheduleRegular(String registrationNo, String personIdentifier) {
        if (registrationNo == null || personIdentifier == null) {
            return null;
        }
        return findVisitorScheduleRegular(personIdentifier, registrationNo);
    }
}
