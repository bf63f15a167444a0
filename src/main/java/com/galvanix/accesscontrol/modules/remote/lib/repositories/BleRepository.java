package com.galvanix.accesscontrol.modules.remote.lib.repositories;

import android.content.Context;

import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.openitemsdk.modules.ble.BLEException;
import com.garbezo.openitemcore.lib.coms.bluetooth.manager.BluetoothAPManager;
import com.polidea.rxandroidble2.scan.ScanResult;

import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * Bluetooth access points over RxAndroidBle. Scanning is BluetoothAPManager's. The trigger's GATT
 * exchange is not written yet: it fails with BLEException, so a remote with a failover opens online.
 */
public class BleRepository implements IBleRepository {

    public static final int REASON_TRIGGER_UNAVAILABLE = 1;

    @Override
    public Observable<ScanResult> Scan(Context context) {
        return Scan(context, -1);
    }

    @Override
    public Observable<ScanResult> Scan(Context context, int timeoutms) {
        return BluetoothAPManager.Discover(context, timeoutms);
    }

    @Override
    public Single<BleTriggerResult> Trigger(Context context, Remote remote, String majorID, String minorID, int signalRSSI, int relay,
                                            String workitemGUID, String fileGUID, String barcodeHash, String macAddress) {
        return Single.error(new BLEException(REASON_TRIGGER_UNAVAILABLE, "Bluetooth trigger unavailable"));
    }
}
