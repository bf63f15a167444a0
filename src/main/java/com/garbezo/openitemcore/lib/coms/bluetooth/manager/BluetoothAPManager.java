package com.garbezo.openitemcore.lib.coms.bluetooth.manager;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;

import com.galvanix.accesscontrol.modules.remote.lib.exceptions.ble.ScanThrottleException;
import com.garbezo.openitemcore.lib.coms.bluetooth.exceptions.BluetoothScanPermissionException;
import com.garbezo.openitemcore.lib.coms.bluetooth.exceptions.DiscoveryException;
import com.garbezo.openitemcore.lib.exceptions.PermissionLocationException;
import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.exceptions.BleScanException;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Finds Bluetooth access points by their advertisements, over RxAndroidBle, and tells what keeps
 * the phone from scanning (Bluetooth off, location off, a permission missing). Scan failures are
 * this library's exceptions: a missing permission, a throttled scan, or DiscoveryException with
 * RxAndroidBle's reason.
 */
public class BluetoothAPManager {

    private static BluetoothAPManager sInstance;
    private static RxBleClient sClient;
    private static Context sContext;

    public static synchronized BluetoothAPManager getInstance() {
        if (sInstance == null) {
            sInstance = new BluetoothAPManager();
        }
        return sInstance;
    }

    /** Creates the client of this application (again when the application is another). */
    public static synchronized void init(Context context) {
        getClient(context);
    }

    public static synchronized RxBleClient getClient(Context context) {
        Context application = context.getApplicationContext();
        if (sClient == null || sContext != application) {
            sContext = application;
            sClient = RxBleClient.create(application);
        }
        return sClient;
    }

    private static ScanSettings getScanSettings() {
        return new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
    }

    /** Every advertisement seen, for timeout ms (0 or less: until disposed). */
    public static Observable<ScanResult> Discover(Context context, int timeout) {
        Observable<ScanResult> scan = getClient(context).scanBleDevices(getScanSettings())
                .onErrorResumeNext((Throwable error) -> Observable.error(toDiscoveryError(context, error)));
        return timeout > 0 ? scan.take(timeout, TimeUnit.MILLISECONDS) : scan;
    }

    /** The advertisements of the access points whose name is shortName, until disposed. */
    public static Observable<ScanResult> Discover(Context context, String shortName) {
        return getClient(context).scanBleDevices(getScanSettings(), new ScanFilter.Builder().setDeviceName(shortName).build())
                .onErrorResumeNext((Throwable error) -> Observable.error(toDiscoveryError(context, error)));
    }

    private static Throwable toDiscoveryError(Context context, Throwable error) {
        if (!(error instanceof BleScanException)) {
            return error;
        }
        BleScanException scanError = (BleScanException) error;
        switch (scanError.getReason()) {
            case BleScanException.LOCATION_PERMISSION_MISSING:
                return getInstance().getMissingPermissionError(context);
            case BleScanException.UNDOCUMENTED_SCAN_THROTTLE:
                return new ScanThrottleException(scanError.getRetryDateSuggestion());
            default:
                return new DiscoveryException(scanError.getReason(), scanError);
        }
    }

    public static RxBleClient.State getState(Context context) {
        return getClient(context).getState();
    }

    /** The client's state as it changes (not its state now). */
    public static Observable<RxBleClient.State> ObserveStateChanges() {
        return getClient(sContext).observeStateChanges();
    }

    public static boolean isBluetoothEnabled() {
        BluetoothManager manager = sContext == null ? null : (BluetoothManager) sContext.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** The runtime permissions that scanning for and connecting to access points need here. */
    private String[] getRequiredPermissions(Context context) {
        RxBleClient client = getClient(context);
        Set<String> permissions = new LinkedHashSet<>(Arrays.asList(client.getRecommendedScanRuntimePermissions()));
        permissions.addAll(Arrays.asList(client.getRecommendedConnectRuntimePermissions()));
        return permissions.toArray(new String[0]);
    }

    private List<String> getMissingPermissions(Context context) {
        List<String> missing = new ArrayList<>();
        for (String permission : getRequiredPermissions(context)) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /** Nearby devices permissions missing first, else the location permission. */
    private Exception getMissingPermissionError(Context context) {
        List<String> missing = getMissingPermissions(context);
        if (missing.contains(Manifest.permission.BLUETOOTH_SCAN) || missing.contains(Manifest.permission.BLUETOOTH_CONNECT)) {
            return new BluetoothScanPermissionException();
        }
        return new PermissionLocationException();
    }

    /** Completes when every permission is granted, else fails with the missing one's exception. */
    public Completable hasRequiredPermissions(Context context) {
        return Completable.defer(() -> getMissingPermissions(context).isEmpty()
                ? Completable.complete()
                : Completable.error(getMissingPermissionError(context)));
    }

    public void requestPermissions(ActivityResultLauncher<String[]> launcher) {
        launcher.launch(getRequiredPermissions(sContext));
    }

    /** Asks the user to turn Bluetooth on, unless it is on or the activity is gone. */
    public void enableBluetooth(Activity activity, ActivityResultLauncher<Void> launcher) {
        if (activity != null && !activity.isFinishing() && !isBluetoothEnabled()) {
            launcher.launch(null);
        }
    }

    /** What the user must do before Bluetooth remotes work. */
    public String getPermissionRequestMessage() {
        if (!getMissingPermissions(sContext).isEmpty()) {
            return "Nearby Devices and Location Permissions are Required for Bluetooth Remotes.\n Please grant the permissions.";
        }
        return "Bluetooth is Required to use Bluetooth Remotes.\n Please Enable Bluetooth.";
    }
}
