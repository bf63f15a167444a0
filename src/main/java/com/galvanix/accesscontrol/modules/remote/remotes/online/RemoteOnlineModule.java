package com.galvanix.accesscontrol.modules.remote.remotes.online;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.remote.remotes.RemoteModule;
import com.galvanix.openitemsdk.helpers.communication.AccessContracts;
import com.galvanix.openitemsdk.helpers.StringHelper;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

/**
 * The checkpoints opened through the server, as a list; supported when the configuration says so
 * and at least one is stored.
 */
public class RemoteOnlineModule implements RemoteModule {

    private static final String TAG = "OnlineRemoteModule";

    /** The checkpoint types that the server opens (and not over Bluetooth). */
    public static final String[] ONLINE_CHECKPOINT_TYPES = { AccessContracts.ONLINE_CHECKPOINT_TYPE, "ClockIn", "ClockOut" };

    /** The visible online checkpoints whose names contain the filter, by name; live results. */
    public static RealmResults<AccessContracts> RequestRemotes(Realm realm, String filter) {
        RealmQuery<AccessContracts> query = realm.where(AccessContracts.class)
                .in("CheckpointType", ONLINE_CHECKPOINT_TYPES)
                .equalTo("Visible", true);
        if (!StringHelper.isNullOrEmpty(filter)) {
            query = query.contains("CheckpointName", filter);
        }
        return query.findAll().sort("CheckpointName");
    }

    @Override
    public Fragment getFragment() {
        return new RemoteOnlineFragment();
    }

    @Override
    public boolean isSupported(Context context) {
        try (Realm realm = Realm.getDefaultInstance()) {
            return AppData.getInstance().getMobileAppRemoteOnlineVisible() && RequestRemotes(realm, "").size() > 0;
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
