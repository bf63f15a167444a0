/*
 * Guards remote triggering and Bluetooth discovery through one process-wide instance that holds
 * two single-permit semaphores. Trigger first refuses Bluetooth remotes when a scan passcode is
 * mandatory and the device token has expired. It then lets only one trigger run at a time and
 * rejects others with RemoteConcurrencyException instead of waiting. Each outcome is logged, a
 * clean success starts the auto-trigger cooldown, and auto-trigger state is told when each trigger
 * ends. Discover and stopDiscovery must be paired: Discover takes the discovery permit, and only
 * stopDiscovery gives it back.
 */
package com.galvanix.accesscontrol.modules.remote.lib;

import android.content.Context;
import android.util.Log;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.lib.exceptions.DeviceTokenExpiryException;
import com.galvanix.accesscontrol.modules.remote.exceptions.RemoteException;
import com.galvanix.accesscontrol.modules.remote.lib.events.EventAutoTriggerReset;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.DiscoveryInProgressException;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.RemoteConcurrencyException;
import com.galvanix.accesscontrol.modules.remote.lib.repositories.BleRepository;
import com.galvanix.accesscontrol.modules.remote.remotes.ble.model.AutoTriggerState;
import com.galvanix.openitemsdk.helpers.LogHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.auth.AuthManager;
import com.polidea.rxandroidble2.scan.ScanResult;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.concurrent.Semaphore;

public class RemoteController {

    private static final String TAG = "RemoteController";
    private static RemoteController mInstance;


    //region Fields
    private Semaphore mDiscovery = new Semaphore(1);
    /**
     * Held from a successful Trigger call until its Single ends or is disposed.
     */
    private Semaphore mMutex = new Semaphore(1);
    //endregion

    //region Init
    private RemoteController() {}

    /**
     * Created on first call; every static method reaches the semaphores through this one instance.
     */
    public static RemoteController getInstance() {
        if(mInstance == null) {
            mInstance = new RemoteController();
        }
        return mInstance;
    }
    //endregion

    //region Public Methods
    public static Single<RemoteTriggerResult> Trigger(Context context, final Remote remote)
    {
        Log.d(TAG, "Token Expired: " + AuthManager.hasDeviceTokenExpired() + " Remote Type: " + remote.getRemoteTypeIdentifier());

        // The identifier is matched by lowercased substring, so "BluetoothWithOnlineFailover" and
        // "BLE" both count as Bluetooth. Other remotes skip the token check entirely.
        if(!StringHelper.isNullOrEmpty(remote.getRemoteTypeIdentifier()) &&
          (remote.getRemoteTypeIdentifier().toLowerCase().contains("bluetooth") ||
           remote.getRemoteTypeIdentifier().toLowerCase().contains("ble")) &&
           AppData.getInstance().getRemoteScanPasscodeMandatory() &&
           AuthManager.hasDeviceTokenExpired()) {
            return Single.error(new DeviceTokenExpiryException());
        } else if (getInstance().mMutex.tryAcquire()) {
            Log.d(TAG, "Remote Trigger: " + remote.getRemoteTypeIdentifier());
            // The returned Single must be subscribed. The permit is taken now and is only released
            // by doFinally.
            // Built on subscription, so a failure to build it is an error that releases it too.
            return Single.defer(() -> remote.Trigger(context))
                    .doOnError(throwable -> {
                        // A RemoteException supplies its type as the tag, plus its own message and
                        // error code. Any other error is logged under "RemoteTrigger" with code
                        // 500.
                        String logData = "TriggerMode: " + remote.getRemoteTypeIdentifier();
                        int responseCode = 500;
                        String tag = "RemoteTrigger";
                        if(throwable instanceof RemoteException) {
                            RemoteException remoteEx = (RemoteException) throwable;
                            tag = "" + remoteEx.getType();
                            logData = remoteEx.getException();
                            responseCode = remoteEx.getErrorCode();
                        }
                        LogHelper.logWithDetails(remote.getTransactionID().toString(), responseCode, remote.getDuration(), tag, logData, remote.getStackTrace() + " \n Duration: " + remote.getDuration() + " Exception: " + throwable.toString());
                    })
                    .doOnSuccess(data -> {
                        // A result can succeed yet carry an exception. Only a result without one
                        // is logged as 200 and starts the cooldown.
                        if(data.getException() == null) {
                            LogHelper.logWithDetails(remote.getTransactionID().toString(), 200, remote.getDuration(), "RemoteTrigger", "TriggerMode: " + remote.getRemoteTypeIdentifier(), remote.getStackTrace() + " \n Duration: " + remote.getDuration() );
                            AppData.getInstance().setRemoteAutoTriggerCooldown();//Enable Cooldown
                        } else {
                            String logData = "TriggerMode: " + remote.getRemoteTypeIdentifier();
                            int responseCode = 500;
                            String tag = "RemoteTrigger";
                            Throwable throwable = data.getException();
                            if(throwable instanceof RemoteException) {
                                RemoteException remoteEx = (RemoteException) throwable;
                                tag = "" + remoteEx.getType();
                                logData = remoteEx.getException();
                                responseCode = remoteEx.getErrorCode();
                            }
                            LogHelper.logWithDetails(remote.getTransactionID().toString(), responseCode, remote.getDuration(), tag, logData, remote.getStackTrace() + " \n Duration: " + remote.getDuration() );
                            // A failed auto-trigger result resets auto-trigger state. Errors
                            // signalled through onError don't reach this branch.
                            if (remote.isAutoTriggerRemote()) {
                                AutoTriggerState.reset();
                            }
                        }

                    })
                    .doOnEvent((data, throwable) -> AutoTriggerState.onTriggerComplete())
                    .doFinally(()->{
                        getInstance().mMutex.release();
                    });
        } else {
            return Single.error(new RemoteConcurrencyException());
        }
    }

    public static Observable<ScanResult> Discover(Context context) {
        // Each successful call starts a new BleRepository scan, and a call while the permit is
        // held fails with DiscoveryInProgressException. Nothing here returns the permit when the
        // scan ends; that is left to stopDiscovery.
        if(getInstance().mDiscovery.tryAcquire()) {
            Log.d(TAG, "Starting Discovery...");
            BleRepository repository = new BleRepository();
            return repository.Scan(context);
        } else {
            Log.d(TAG, "Failed to Start Discovery...");
            return Observable.error(new DiscoveryInProgressException());
        }
    }

    public static void stopDiscovery() {
        Log.d("BleScan", "Stopping Scan...");
        try {
            // Only a held permit is given back, so the semaphore never holds more than one.
            if (getInstance().mDiscovery.availablePermits() == 0) {
                getInstance().mDiscovery.release();
            }
        } catch (Exception ex) {}
    }

    public static Observable<EventAutoTriggerReset> OnAutoTriggerRefresh() {
        return null;
    }
    //endregion
}
