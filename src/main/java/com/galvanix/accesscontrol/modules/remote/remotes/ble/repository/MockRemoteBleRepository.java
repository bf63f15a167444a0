/*
 * Replaces the real BLE repository by seeding Realm with four fixed access points and answering
 * queries, enable calls and disable calls against AccessContracts in the default Realm. Scans go
 * straight to the wrapped IBleRepository. Each call to the Realm-taking RequestRemotes deletes
 * every stored contract and writes the mock set again. EnableRemote and DisableRemotes each open
 * their own default Realm, close it when done and report a count through a Single. getRemoteQuery
 * is the shared filter for visible checkpoints whose type is listed in BT_CHECKPOINT_TYPES.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.ble.repository;

import android.content.Context;
import android.util.Log;

import com.galvanix.accesscontrol.modules.remote.lib.repositories.IBleRepository;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.AccessContracts;
import com.galvanix.openitemsdk.utils.Crashlytics;
import com.polidea.rxandroidble2.scan.ScanResult;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

/**
 * Mock BLE remote repository that fills the database with fixed mock access points
 */
public class MockRemoteBleRepository implements IRemoteBleRepository {

    private static final String TAG = "MockBleRepository";
    /**
     * Compared against whole seconds, so a remote unseen for 5999 ms counts as 5 s and stays
     * active, while 6000 ms counts as 6 s and is disabled.
     */
    private static final int DISABLE_REMOTE_TIMEOUT_S = 5;

    private IBleRepository mRepository;

    public MockRemoteBleRepository(IBleRepository repository) {
        mRepository = repository;
    }

    /**
     * search and hideOOR are not used. Every call deletes and reseeds the table, which discards
     * anything EnableRemote wrote.
     */
    public OrderedRealmCollection<AccessContracts> RequestRemotes(Realm realm, String search, boolean hideOOR) {

        realm.executeTransaction(r -> {
            RealmResults<AccessContracts> stored = r.where(AccessContracts.class).findAll();
            if(stored != null) {
                // The delete and the insert share one transaction, so the table never appears
                // empty between them.
                stored.deleteAllFromRealm();
                List<AccessContracts> remotes = new ArrayList<>();
                remotes.add(new AccessContracts.Builder("000000000000.1")
                        .setName("Mock AP 1")
                        .setBarcode("000000000000.1")
                        .setType("gc_GateBT")
                        .setRssi(-50)
                        .build());
                remotes.add(new AccessContracts.Builder("000000000000.2")
                        .setName("Mock AP 2")
                        .setBarcode("000000000000.2")
                        .setType("gc_GateBT")
                        .setRssi(-60)
                        .build());

                remotes.add(new AccessContracts.Builder("000000000000.3")
                        .setRssi(-70)
                        .setName("Mock AP 3")
                        .setBarcode("000000000000.3")
                        .setType("gc_GateBT")
                        .build());

                remotes.add(new AccessContracts.Builder("000000000000.4")
                        .setRssi(-80)
                        .setName("Mock AP 4")
                        .setBarcode("000000000000.4")
                        .setType("GateMagicGate")
                        .build());

                // The four mock rows are written in one batch with RSSI values of -50, -60, -70
                // and -80.
                r.copyToRealmOrUpdate(remotes);
            }
        });


        // This runs after executeTransaction has returned, so it sees the seeded rows. It is tied
        // to the Realm the caller passed in.
        return realm.where(AccessContracts.class).findAll();
    }

    private RealmQuery<AccessContracts> getRemoteQuery(Realm realm) {
        RealmQuery<AccessContracts> query = realm.where(AccessContracts.class)

                // Query for these types of checkpoints
                .beginGroup();



        // For types A and B, the query becomes (CheckpointType == A OR CheckpointType == B) AND
        // Visible == true.
        for (String type : AccessContracts.BT_CHECKPOINT_TYPES) {
            // An or() goes only between two types: Realm refuses one with no condition after it.
            if (!type.equals(AccessContracts.BT_CHECKPOINT_TYPES[0])) {
                query.or();
            }
            query.equalTo("CheckpointType", type);
        }

        query.endGroup()
                .and()
                .equalTo("Visible", true);

        return query;
    }

    /**
     * Updates every remote whose ShortName is the given name, then emits the number of
     * active rows across all contracts.
     */
    public Single<Long> EnableRemote(final String remote, final String mac, final int rssi) {
        return Single.create(new SingleOnSubscribe<Long>() {
            @Override
            public void subscribe(SingleEmitter<Long> emitter) {
                // This Realm stays open until a transaction callback closes it. The async
                // callbacks are delivered on this subscribing thread.
                Realm realm = Realm.getDefaultInstance();

                if(realm != null && !StringHelper.isNullOrEmpty(remote)) {
                    realm.executeTransactionAsync(r -> {
                        Log.d(TAG, "RemoteName: " + remote);
                        RealmResults<AccessContracts> contracts = r.where(AccessContracts.class)
                                .equalTo("ShortName", remote).findAll();

                        if(contracts != null) {
                            for (AccessContracts c : contracts) {

                                // Rows updated within the last 1500 ms are skipped. A row last
                                // seen at t=1000 ignores a scan at t=2200 but accepts one at
                                // t=2500.
                                if((System.currentTimeMillis() - c.getLastSeen()) >= 1500L) {

                                    // Description holds the current signal strength against the relevant threshold
                                    String signalStrength = "";

                                    if (c.isAutoTriggerable()) {
                                        // For example, rssi -65 with an auto-trigger threshold of
                                        // -70 stores "-65/-70".
                                        signalStrength = rssi + "/" + c.getAutoTriggerThreshold();
                                    } else {
                                        signalStrength = rssi + "/" + c.getSignalThreshold();
                                    }

                                    c.setRssi(rssi);
                                    c.setDescription(signalStrength);
                                    c.setMacAddress(mac);
                                    // Activation always uses the signal threshold, even for
                                    // auto-triggerable rows. With a threshold of -70, rssi -65
                                    // activates the row and -75 deactivates it.
                                    if(rssi >= c.getSignalThreshold()) {
                                        c.setActive(true);
                                    }
                                    else {
                                        c.setActive(false);
                                    }
                                    c.setLastSeen(System.currentTimeMillis());
                                }
                            }
                        }
                        else {
                            Log.d(TAG, "RemoteNotFoundException");
                        }
                    }, () -> {
                        // Runs after the write has committed. The count covers every active
                        // contract, not only the rows named remote.
                        Long activeCount = realm.where(AccessContracts.class)
                                .and()
                                .equalTo("Active", true)
                                .count();

                        emitter.onSuccess(activeCount);
                        realm.close();
                    }, (e) -> {

                        // A failed transaction also emits a success with the current count, so
                        // this branch never calls onError.
                        Long activeCount = realm.where(AccessContracts.class)
                                .and()
                                .equalTo("Active", true)
                                .count();
                        emitter.onSuccess(activeCount);
                        realm.close();
                    });
                }
                else if (realm != null) {
                    // Without a name nothing is updated, and the active count is emitted all the same.
                    emitter.onSuccess(realm.where(AccessContracts.class).equalTo("Active", true).count());
                    realm.close();
                }
            }
        });
    }
    public Single<Long> DisableRemotes() {
        return Single.create(emitter -> {

            Realm realm = Realm.getDefaultInstance();

            // When no usable Realm is available, the method returns without emitting, and the
            // Single never completes.
            if (realm == null || realm.isClosed()) {
                return;
            }

            realm.executeTransaction(r -> {

                try {
                    // Only rows that are visible, of a listed BT type and currently active are
                    // checked.
                    RealmResults<AccessContracts> remotes = getRemoteQuery(realm)
                            .and()
                            .equalTo("Active", true)
                            .findAll();

                    for (AccessContracts remote : remotes) {

                        long timeSinceLastSeen = System.currentTimeMillis() - remote.realmGet$LastSeen();
                        long timeSinceLastSeenSeconds = (timeSinceLastSeen / 1000L);

                        if (timeSinceLastSeenSeconds > DISABLE_REMOTE_TIMEOUT_S) {
                            Log.d("DisableRemotes", "Disable Remote: " + remote.getCheckpointName() + " Time Since Last Seen: " + timeSinceLastSeenSeconds+ " Timestamp: " + System.currentTimeMillis());
                            remote.setActive(false);
                        }
                    }

                    // The value emitted is the number of active rows checked, not the number
                    // disabled. For example, three active rows with one stale row emit 3.
                    emitter.onSuccess((long) remotes.size());
                } catch (Exception e) {
                    emitter.onError(e);
                }
            });

            // Runs after the synchronous transaction has committed, so the inactive flags are
            // already written.
            realm.close();
        });
    }
    public Observable<ScanResult> Scan(Context context) {
        return mRepository.Scan(context);
    }
    public Observable<ScanResult> Scan(Context context, int timeoutms) {
        return mRepository.Scan(context, timeoutms);
    }
    /**
     * Returns detached copies, so the list stays readable after the Realm closes. A query failure
     * is recorded to Crashlytics, and the method returns whatever was collected so far, possibly
     * an empty list.
     */
    public List<AccessContracts> RequestRemotes(String filter) {

        Realm realm = Realm.getDefaultInstance();
        List<AccessContracts> remotes = new ArrayList<>();

        try {
            RealmResults<AccessContracts> contracts = getRemoteQuery(realm)
                    .and()
                    .contains("ShortName", filter)
                    .findAll();


            if (contracts != null) {

                for (int i = 0; i < contracts.size(); i++) {
                    AccessContracts contract = contracts.get(i);

                    // Only BLE checkpoints are returned, detached from the realm
                    if (contract != null && contract.isBLECheckPoint()) {
                        remotes.add(realm.copyFromRealm(contract));
                    }
                }
            } // end if
        }
        catch (Exception e) {
            Crashlytics.getInstance().recordException(e);
        }
        finally {
            // The Realm is closed on both the success path and the failure path.
            realm.close();
        }

        return remotes;
    }
}
