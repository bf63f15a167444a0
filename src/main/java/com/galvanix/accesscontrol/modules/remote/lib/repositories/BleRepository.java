package com.galvanix.accesscontrol.modules.remote.lib.repositories;

import android.content.Context;

import com.galvanix.accesscontrol.lib.bluetooth.exceptions.TimeoutException;
import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.garbezo.openitemcore.lib.coms.bluetooth.manager.BluetoothAPManager;
import com.polidea.rxandroidble2.scan.ScanResult;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Bluetooth access points over RxAndroidBle. Scanning is BluetoothAPManager's. A trigger connects
 * to the access point, asks for the largest packet its request needs, writes the request to the
 * trigger service's request characteristic and reads the access point's answer, the proximity
 * hash, from its response characteristic; the connection closes when the answer is read.
 */
public class BleRepository implements IBleRepository {

    public static final UUID SERVICE_UUID = UUID.fromString("6f1e0001-5c3a-4d2b-9f1e-0a7c3b2d1e00");
    public static final UUID REQUEST_UUID = UUID.fromString("6f1e0002-5c3a-4d2b-9f1e-0a7c3b2d1e00");
    public static final UUID RESPONSE_UUID = UUID.fromString("6f1e0003-5c3a-4d2b-9f1e-0a7c3b2d1e00");
    /** The request's fields, in order, joined by this. */
    public static final String REQUEST_SEPARATOR = ";";
    public static final int REQUEST_MTU = 185;
    public static final long TRIGGER_TIMEOUT_MS = 5000;

    @Override
    public Observable<ScanResult> Scan(Context context) {
        return Scan(context, -1);
    }

    @Override
    public Observable<ScanResult> Scan(Context context, int timeoutms) {
        return BluetoothAPManager.Discover(context, timeoutms);
    }

    /** A failed exchange (a timeout: TimeoutException) is the result's error, with the scan's RSSI. */
    @Override
    public Single<BleTriggerResult> Trigger(Context context, Remote remote, String majorID, String minorID, int signalRSSI, int relay,
                                            String workitemGUID, String fileGUID, String barcodeHash, String macAddress) {
        byte[] request = String.join(REQUEST_SEPARATOR, majorID, minorID, String.valueOf(relay), workitemGUID, fileGUID, barcodeHash)
                .getBytes(StandardCharsets.UTF_8);
        return Single.defer(() -> {
            long start = System.currentTimeMillis();
            return BluetoothAPManager.getClient(context).getBleDevice(macAddress)
                    .establishConnection(false)
                    .flatMapSingle(connection -> connection.requestMtu(REQUEST_MTU)
                            .flatMap(mtu -> connection.writeCharacteristic(REQUEST_UUID, request))
                            .flatMap(written -> connection.readCharacteristic(RESPONSE_UUID))
                            .flatMap(answer -> connection.readRssi()
                                    .map(rssi -> new BleTriggerResult(new String(answer, StandardCharsets.UTF_8), rssi,
                                            System.currentTimeMillis() - start, null))))
                    .firstOrError()
                    .timeout(TRIGGER_TIMEOUT_MS, TimeUnit.MILLISECONDS, Single.error(new TimeoutException()))
                    .onErrorReturn(error -> new BleTriggerResult(null, signalRSSI, System.currentTimeMillis() - start, error));
        });
    }
}
