/*
 * Keeps Realm records of Bluetooth checkpoints in step with BLE scans and reads them back for
 * display. Most queries start from getRemoteQuery, which keeps only visible records whose
 * CheckpointType is one of AccessContracts.BT_CHECKPOINT_TYPES. EnableRemote writes a scan hit
 * into the matching records (signal, MAC, description, Active, LastSeen). DisableRemotes later
 * clears Active on records not refreshed in the last few seconds, so together they keep Active
 * tracking live presence. The list queries read those flags, and scanning is passed straight to
 * the wrapped IBleRepository.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.ble.repository;

import android.content.Context;
import android.util.Log;

import com.galvanix.accesscontrol.modules.remote.lib.repositories.IBleRepository;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.AccessContracts;
import com.galvanix.openitemsdk.utils.Crashlytics;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.garbezo.openitemcore.lib.utils.DateHelper;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RemoteBleRepository implements IRemoteBleRepository {

    private static final String TAG = "RemoteBleRepository";
    /**
     * Seconds without a fresh sighting before DisableRemotes clears Active. It is compared against
     * whole seconds, truncated by integer division.
     */
    private static final int DISABLE_REMOTE_TIMEOUT_S = 5;

    /**
     * The Bluetooth scanner that both Scan overloads forward to; this class adds no scanning logic
     * of its own.
     */
    private IBleRepository mRepository;

    public RemoteBleRepository(IBleRepository repository) {

        mRepository = repository;
    }

    /**
     * Returns a live result set bound to the caller's realm, so the caller must keep that realm
     * open while using it and owns closing it. Any Realm error goes to Crashlytics and null is
     * returned, so callers must handle null as well as an empty result.
     */
    @Override
    public OrderedRealmCollection<AccessContracts> RequestRemotes(Realm realm, String filter, boolean activeOnly) {

        try {

            RealmQuery<AccessContracts> query = getRemoteQuery(realm);

            if (!StringHelper.isNullOrEmpty(filter)) {
                // Substring match on CheckpointName using Realm's default case-sensitive matching;
                // a null or empty filter skips it and lists every remote.
                query = query.and()
                        .contains("CheckpointName", filter);
            }

            if(activeOnly) {

                // A remote counts as active if it is flagged Active or if LastSeen, in epoch
                // milliseconds, falls within the last five minutes. For example, one seen 4
                // minutes ago but no longer Active is still listed.
                query = query.and().beginGroup()
                        .equalTo("Active", true)
                        .or()
                        .greaterThan("LastSeen", DateHelper.add(new Date(), -5, TimeUnit.MINUTES).getTime())
                        .endGroup();
            }

            // sort returns a new sorted view, so callers receive the remotes ordered by
            // Description.
            return query.findAll().sort("Description", Sort.ASCENDING);
        }
        catch(Exception ex) {

            Crashlytics.getInstance().recordException(ex);
        }

        return null;
    }

    /**
     * Builds (CheckpointType == t0 OR CheckpointType == t1 ...) AND Visible == true. The group
     * keeps the OR from swallowing the Visible condition, and callers append further and()
     * conditions to the result.
     */
    private RealmQuery<AccessContracts> getRemoteQuery(Realm realm) {

        RealmQuery<AccessContracts> query = realm.where(AccessContracts.class).beginGroup();

        for(String checkpointType: AccessContracts.BT_CHECKPOINT_TYPES) {

            // An or() goes only between two types: Realm refuses one with no condition after it.
            if (!checkpointType.equals(AccessContracts.BT_CHECKPOINT_TYPES[0])) {
                query = query.or();
            }
            query = query.equalTo("CheckpointType", checkpointType);
        }

        return query.endGroup()
                .and()
                .equalTo("Visible", true);
    }

    /**
     * Runs synchronously on the subscribing thread with a blocking transaction on the default
     * realm. The emitted value is the number of active Bluetooth remotes found before the sweep,
     * including those left active, not the number turned off.
     */
    @Override
    public Single<Long> DisableRemotes() {

        return Single.create(new SingleOnSubscribe<Long>() {
            @Override
            public void subscribe(SingleEmitter<Long> emitter) throws Exception {

                final Realm realm = Realm.getDefaultInstance();

                if (realm != null && ! realm.isClosed()) {

                    realm.executeTransaction(r -> {

                        try {

                            // The query runs inside the transaction so the setActive calls below
                            // are allowed; r and realm are the same instance here because
                            // executeTransaction runs the lambda on the calling thread.
                            RealmResults<AccessContracts> contracts = getRemoteQuery(realm)
                                    .and()
                                    .equalTo("Active", true)
                                    .findAll();

                            for (AccessContracts contract : contracts) {

                                // Whole seconds since the last sighting, truncated: 5999 ms gives
                                // 5 and the remote stays active, while 6000 ms gives 6 and it is
                                // disabled.
                                long timeFromLastSeen = (System.currentTimeMillis() - contract.realmGet$LastSeen()) / 1000L;

                                if (timeFromLastSeen > DISABLE_REMOTE_TIMEOUT_S) {

                                    Log.d("DisableRemotes", "Disable Remote: " + contract.getCheckpointName() + " Time Since Last Seen: " + timeFromLastSeen + " Timestamp: " + System.currentTimeMillis());

                                    contract.setActive(false);
                                }
                            }

                            // Because exceptions are caught here and turned into onError,
                            // executeTransaction still commits whatever was set before a failure.
                            emitter.onSuccess((long)contracts.size());
                        }
                        catch(Exception ex) {

                            emitter.onError(ex);
                        }

                    });

                    realm.close();
                }
            }
        });
    }

    /**
     * Records one scan hit for every record whose ShortName equals remoteName, across all
     * checkpoint types. The write runs on Realm's background thread, and the callbacks run on the
     * subscribing thread's looper, so subscription needs a looper thread.
     */
    @Override
    public Single<Long> EnableRemote(final String remoteName, final String macAddress, final int rssi) {

        return Single.create(new SingleOnSubscribe<Long>() {

            @Override
            public void subscribe(SingleEmitter<Long> emitter) {

                final Realm realm = Realm.getDefaultInstance();

                if (realm != null && !StringHelper.isNullOrEmpty(remoteName)) {

                    realm.executeTransactionAsync(r -> {

                        Log.d(TAG, "RemoteName: " + remoteName);

                        // r is the background realm handed to the async transaction; the outer
                        // realm is confined to its own thread and is not used here.
                        RealmResults<AccessContracts> contracts = r.where(AccessContracts.class)
                                .equalTo("ShortName", remoteName)
                                .findAll();

                        if (contracts != null) {

                            for (AccessContracts contract : contracts) {

                                long lastSeen = System.currentTimeMillis() - contract.getLastSeen();

                                // Ignore updates arriving within 1.5 s of the previous one
                                if (lastSeen >= 1500) {

                                    // The description shows signal over the threshold that
                                    // applies. For rssi -60 on an auto-triggerable remote with
                                    // AutoTriggerThreshold -55 it reads "-60/-55"; otherwise
                                    // SignalThreshold is used.
                                    String description = "";

                                    if(contract.isAutoTriggerable()) {

                                        description = rssi + "/" + contract.getAutoTriggerThreshold();
                                    }
                                    else {

                                        description = rssi + "/" + contract.getSignalThreshold();
                                    }

                                    contract.setRssi(rssi);
                                    contract.setDescription(description);
                                    contract.setMacAddress(macAddress);

                                    // Active always follows SignalThreshold, even when the
                                    // description shows AutoTriggerThreshold. For example, rssi
                                    // -60 with SignalThreshold -70 sets Active, and rssi -75
                                    // clears it.
                                    if (rssi >= contract.getSignalThreshold()) {

                                        contract.setActive(true);
                                    }
                                    else {

                                        contract.setActive(false);
                                    }

                                    // Stamped only when the update passes the 1.5 s gate; this
                                    // LastSeen feeds DisableRemotes and the five-minute window in
                                    // RequestRemotes.
                                    contract.setLastSeen(System.currentTimeMillis());
                                }
                            }
                        }
                        else {

                            Log.d(TAG, "RemoteNotFoundException");
                        }

                    }, () -> {

                        // Counts every record with Active set, not only visible Bluetooth ones,
                        // then closes the outer realm once the async work has finished.
                        Long count = realm.where(AccessContracts.class)
                                .and()
                                .equalTo("Active", true)
                                .count();

                        emitter.onSuccess(count);
                        realm.close();
                    }, throwable -> {

                        // A failed transaction reports the same count as success, so this Single
                        // emits no error.
                        Long count = realm.where(AccessContracts.class)
                                .and()
                                .equalTo("Active", true)
                                .count();

                        emitter.onSuccess(count);
                        realm.close();
                    });
                }
                else if (realm != null) {

                    // Without a name nothing is updated, and the count is emitted all the same.
                    emitter.onSuccess(realm.where(AccessContracts.class).equalTo("Active", true).count());
                    realm.close();
                }
            }
        });
    }

    /**
     * Both Scan overloads hand the call on unchanged.
     */
    @Override
    public Observable<ScanResult> Scan(Context context) {

        return mRepository.Scan(context);
    }

    @Override
    public Observable<ScanResult> Scan(Context context, int timeoutms) {

        return mRepository.Scan(context, timeoutms);
    }

    /**
     * Opens and closes its own realm, so each match is copied out with copyFromRealm to stay
     * usable after the close in finally. Matches are visible Bluetooth checkpoints whose ShortName
     * contains remoteName and that also pass isBLECheckPoint. On error the list holds whatever was
     * copied before the failure.
     */
    @Override
    public List<AccessContracts> RequestRemotes(String remoteName) {

        final Realm realm = Realm.getDefaultInstance();

        List<AccessContracts> remotes = new ArrayList<>();

        try {

            RealmResults<AccessContracts> realmResults = getRemoteQuery(realm)
                    .and()
                    .contains("ShortName", remoteName)
                    .findAll();

            if (realmResults != null) {

                for (int i = 0; i < realmResults.size(); i++) {

                    AccessContracts remote = realmResults.get(i);

                    if (remote != null && remote.isBLECheckPoint()) {

                        remotes.add(realm.copyFromRealm(remote));
                    }
                }
            }
        }
        catch(Exception ex) {

            Crashlytics.getInstance().recordException(ex);
        }
        finally {

            realm.close();
        }

        return remotes;
    }
}
