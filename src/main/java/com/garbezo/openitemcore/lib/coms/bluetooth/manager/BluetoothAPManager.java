package com.garbezo.openitemcore.lib.coms.bluetooth.manager;

import android.content.Context;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

/**
 * Finds Bluetooth access points by their advertisements, over RxAndroidBle.
 */
public class BluetoothAPManager {

    private static RxBleClient sClient;

    private static synchronized RxBleClient getClient(Context context) {
        if (sClient == null) {
            sClient = RxBleClient.create(context.getApplicationContext());
        }
        return sClient;
    }

    private static ScanSettings getScanSettings() {
        return new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
    }

    /** Every advertisement seen, for timeout ms (0 or less: until disposed). */
    public static Observable<ScanResult> Discover(Context context, int timeout) {
        Observable<ScanResult> scan = getClient(context).scanBleDevices(getScanSettings());
        return timeout > 0 ? scan.take(timeout, TimeUnit.MILLISECONDS) : scan;
    }

    /** The advertisements of the access points whose name is shortName, until disposed. */
    public static Observable<ScanResult> Discover(Context context, String shortName) {
        return getClient(context).scanBleDevices(getScanSettings(), new ScanFilter.Builder().setDeviceName(shortName).build());
    }
}
