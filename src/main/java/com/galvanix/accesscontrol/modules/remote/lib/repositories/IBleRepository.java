package com.galvanix.accesscontrol.modules.remote.lib.repositories;

import android.content.Context;

import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.polidea.rxandroidble2.scan.ScanResult;

import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * Talks to Bluetooth access points: scans for them, and sends one the trigger request.
 */
public interface IBleRepository {

    Observable<ScanResult> Scan(Context context);

    /**
     * timeoutms bounds how long the scan runs; 0 or less scans until disposed.
     */
    Observable<ScanResult> Scan(Context context, int timeoutms);

    /**
     * Connects to the access point at macAddress and asks it to open relay for the contact
     * (workitemGUID). majorID is the checkpoint's short name and minorID its serial number. A
     * failure of the exchange is the result's error.
     */
    Single<BleTriggerResult> Trigger(Context context,
                                     Remote remote,
                                     String majorID,
                                     String minorID,
                                     int signalRSSI,
                                     int relay,
                                     String workitemGUID,
                                     String fileGUID,
                                     String barcodeHash,
                                     String macAddress);
}
