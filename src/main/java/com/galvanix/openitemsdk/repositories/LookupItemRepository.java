package com.galvanix.openitemsdk.repositories;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.galvanix.openitemsdk.helpers.APIHelper;
import com.galvanix.openitemsdk.helpers.communication.IDisplayItem;
import com.galvanix.openitemsdk.helpers.communication.LookupItemContract;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;

import org.json.JSONArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.Completable;
import io.realm.Realm;
import io.realm.RealmQuery;

/**
 * The server's lookup items, fetched into Realm by refresh() and read by group: purposes of visit
 * (by type: "MobileAppPreBook" channels, "MobileAppAdvancedBookings" for the advanced booking
 * form), vehicle makes, the 15-minute daily intervals of visitor schedules and amenities.
 */
public class LookupItemRepository {

    public static final String c_PurposeOfVisit = "PurposeOfVisit";
    public static final String c_VehicleMake = "VehicleMake";
    public static final String c_15MinuteDailyIntervals = "15MinuteDailyIntervals";
    public static final String c_Amenities = "Amenities";
    public static final String c_MobileAppAdvancedBookings = "MobileAppAdvancedBookings";

    /** Replaces the stored lookup items with the server's. */
    public static Completable refresh() {
        return HttpClientHelper.volleyPOSTFormDataWithObservable(
                        APIHelper.getBaseUrlWithPathString("LookupItems/GetLookupItems"), new HashMap<String, String>())
                .flatMapCompletable(result -> {
                    final JSONArray items = result.JSONArrayResult;
                    if (result.Error != null || items == null) {
                        return Completable.error(result.Error != null ? result.Error : new IOException(result.getMessage()));
                    }
                    try (Realm realm = Realm.getDefaultInstance()) {
                        realm.executeTransaction(r -> {
                            r.where(LookupItemContract.class).findAll().deleteAllFromRealm();
                            for (int i = 0; i < items.length(); i++) {
                                r.copyToRealmOrUpdate(new LookupItemContract(items.optJSONObject(i)));
                            }
                        });
                    }
                    return Completable.complete();
                });
    }

    private static RealmQuery<LookupItemContract> group(Realm realm, String groupName) {
        return realm.where(LookupItemContract.class).equalTo("GroupName", groupName);
    }

    private static String[] names(List<LookupItemContract> items) {
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i).realmGet$Name();
        }
        return names;
    }

    //region Purposes of visit
    public static List<LookupItemContract> getPurposesOfVisit() {
        try (Realm realm = Realm.getDefaultInstance()) {
            return realm.copyFromRealm(group(realm, c_PurposeOfVisit).sort("SortOrder").findAll());
        }
    }

    /** The purposes of visit of one type. */
    public static List<LookupItemContract> getPurposesOfVisit(String type) {
        try (Realm realm = Realm.getDefaultInstance()) {
            return realm.copyFromRealm(group(realm, c_PurposeOfVisit).equalTo("Type", type).sort("SortOrder").findAll());
        }
    }

    public static LookupItemContract LookUpPurposeOfVisitByCode(String code) {
        try (Realm realm = Realm.getDefaultInstance()) {
            LookupItemContract item = group(realm, c_PurposeOfVisit).equalTo("Code", code).findFirst();
            return item == null ? null : realm.copyFromRealm(item);
        }
    }

    /** The names of all purposes of visit. */
    public static String[] LookUpPurposeOfVisit() {
        return names(getPurposesOfVisit());
    }

    /** The purposes of visit that the advanced booking form offers. */
    public static ArrayAdapter<IDisplayItem> getPurposeOfVisitAdapter(Context context) {
        return new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                new ArrayList<IDisplayItem>(getPurposesOfVisit(c_MobileAppAdvancedBookings)));
    }
    //endregion

    //region Visitor schedules
    public static String[] LookUpVehicleMake(Realm realm) {
        return names(group(realm, c_VehicleMake).sort("SortOrder").findAll());
    }

    public static String[] LookUpAdvancedScheduleTime(Realm realm) {
        return names(group(realm, c_15MinuteDailyIntervals).sort("SortOrder").findAll());
    }

    public static String[] LookUpAmmentiies(Realm realm) {
        return names(group(realm, c_Amenities).sort("SortOrder").findAll());
    }

    /** The code of the group's item of that name, or null. */
    public static String FindLookupItemCodeByGroupNameAndName(Realm realm, String groupName, String name) {
        LookupItemContract item = group(realm, groupName).equalTo("Name", name).findFirst();
        return item == null ? null : item.realmGet$Code();
    }

    /** The name of the group's item of that code, or null. */
    public static String FindLookupItemNameByGroupNameAndCode(Realm realm, String groupName, String code) {
        LookupItemContract item = group(realm, groupName).equalTo("Code", code).findFirst();
        return item == null ? null : item.realmGet$Name();
    }
    //endregion
}
