/*
 * Defines the BLE remote data operations used by the module and the view model. They return
 * remotes as a detached list or as a live collection on a Realm the caller supplies, run BLE scans
 * with or without a timeout, and mark remotes active from a scan result or inactive again through
 * Rx Singles.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.ble.repository;

import android.content.Context;

import com.galvanix.openitemsdk.helpers.communication.AccessContracts;
import com.polidea.rxandroidble2.scan.ScanResult;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.realm.OrderedRealmCollection;
import io.realm.Realm;

import java.util.List;

public interface IRemoteBleRepository {
    List<AccessContracts> RequestRemotes(String filter);
    /**
     * The caller owns the Realm passed in, and the returned collection is usable only while that
     * Realm stays open.
     */
    OrderedRealmCollection<AccessContracts> RequestRemotes(Realm realm, String filter, boolean hideOOR);
    Observable<ScanResult> Scan(Context context);
    Observable<ScanResult> Scan(Context context, int timeoutms);
    Single<Long> EnableRemote(String remote, String mac, int rssi);
    Single<Long> DisableRemotes();
}
