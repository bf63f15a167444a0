/*
 * Triggers a BLE access point through IBleRepository, using the access contract attached to the
 * remote. Trigger checks in order that the remote ID is non-empty, that the contract has a short
 * name, and that its RSSI reaches the signal threshold. It then calls _Trigger with the contract's
 * stored MAC address or, when none is stored, the MAC of the first device a scan finds for that
 * short name. _Trigger stores the repository's request and RSSI on the remote as extras and turns
 * a response error into an error Single.
 */
package com.galvanix.accesscontrol.modules.remote.lib.triggers;

import android.content.Context;
import android.util.Log;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteTriggerResult;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.InvalidRemoteException;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.UnspecifiedRemoteIDException;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.ble.BleWeakSignalException;
import com.galvanix.accesscontrol.modules.remote.lib.repositories.IBleRepository;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.AccessContracts;
import com.galvanix.openitemsdk.modules.ble.BLEException;
import com.garbezo.openitemcore.lib.coms.bluetooth.manager.BluetoothAPManager;

import io.reactivex.Single;

import java.util.concurrent.TimeUnit;

public class BleRemoteStrategy implements ITriggerStrategy {

    private static final String TAG = "BleRemoteStrategy";

    public static final String PARAM_KEY_BT_PROXIMITY = "ProximityBT";
    public static final String PARAM_KEY_BT_SIGNAL = "BTSignal";


    private IBleRepository mRepository;

    public BleRemoteStrategy(IBleRepository repository){
        mRepository = repository;
    }

    public void debug(String text){
        Log.d("RemoteTrigger", "[BleRemoteStrategy] " + text );
    }

    /**
     * Puts a space before each part, so ("a", "b") logs " a b" after the prefix.
     */
    public void debug(String... text){
        StringBuilder sb = new StringBuilder();
        for( String p : text ){
            sb.append(" " + p);
        }
        debug(sb.toString());
    }

    @Override
    public Single<RemoteTriggerResult> Trigger(Context context, Remote remote) {
        debug("Performing Ble Trigger...");

        //
        // Make sure we have a valid barcode
        //
        if( !StringHelper.isNullOrEmpty(remote.getRemoteID()) ) {
            AccessContracts contract = remote.getAccessPoint();
            debug(
                    "Barcode: " + remote.getRemoteID(),
                    "Shortname: " + (contract != null ? contract.getShortName() : null),
                    "Remote Name: " + (contract != null ? contract.getCheckpointName() : null)
            );

            // A missing contract or an empty short name falls through to InvalidRemoteException
            // below; the short name is both the scan target and the majorID sent to the
            // repository.
            if (contract != null && !StringHelper.isNullOrEmpty(contract.getShortName()) ) {
                int signalThreshold = contract.getSignalThreshold();
                int signal = contract.getRSSI();

                debug("Signal Threshold: " + signalThreshold, "Signal: " + signal);

                //
                // if we do not have a strong assed signal,
                // then return a weak signal error.
                //
                if (contract.getRSSI() < contract.getSignalThreshold()) {
                    return Single.error(new BleWeakSignalException(signalThreshold, signal));
                }

                // Catches only exceptions thrown while the Single is being built; errors emitted
                // later by the scan or the repository reach the subscriber unchanged.
                try {
                    remote.log("Mac Address: " + contract.getMacAddress());

                    //
                    // otherwise trigger and return the value to the callback.
                    //
                    if(!StringHelper.isNullOrEmpty(contract.getMacAddress()) ) {
                        return _Trigger(
                                context,
                                remote,
                                contract.getShortName(),
                                contract.getSerialNo(),
                                contract.getRSSI(),
                                contract.getRelay(),
                                AppData.getInstance().getContactGUID(),
                                "0000000000000000",
                                contract.getBarcodeHash(),
                                contract.getMacAddress()
                        );
                    }else{
                        // The scan must emit a device within 2000 ms, or the timeout becomes an
                        // error; a scan that completes with no result fails through firstOrError.
                        return
                            BluetoothAPManager.Discover(context, contract.getShortName())
                                    .timeout(2000, TimeUnit.MILLISECONDS )
                                    .firstOrError().flatMap( scanResult -> {
                                // Only the MAC address comes from the scan result; every other
                                // argument still comes from the contract.
                                return _Trigger(
                                        context,
                                        remote,
                                        contract.getShortName(),
                                        contract.getSerialNo(),
                                        contract.getRSSI(),
                                        contract.getRelay(),
                                        AppData.getInstance().getContactGUID(),
                                        "0000000000000000",
                                        contract.getBarcodeHash(),
                                        scanResult.getBleDevice().getMacAddress()
                                );
                            });
                    }
                } catch (Exception ex) {
                    debug("Exception: " + ex.toString());
                    return Single.error(new BLEException(18, ex.toString()));
                }
            } else if (contract != null && remote != null && StringHelper.isNullOrEmpty(contract.getShortName())) {
                // Logged only when a contract exists but its short name is empty;
                // InvalidRemoteException is still returned afterwards.
                remote.log("Invalid Shortname: " + contract.getShortName() + " Barcode: " + contract.getBarcode() + " Name: " + contract.getCheckpointName());
            }

            return Single.error(new InvalidRemoteException());
        } else {
            return Single.error(new UnspecifiedRemoteIDException());
        }
    }

    private Single<RemoteTriggerResult> _Trigger(Context context,
                                                 Remote remote,
                                                 String majorID,
                                                 String minorID,
                                                 int signalRSSI,
                                                 int relay,
                                                 String workitemGUID,
                                                 String fileGUID,
                                                 String barcodeHash,
                                                 String macAddress
    ){
        // Arguments pass through unchanged: the short name goes as majorID and the serial number
        // as minorID.
        return mRepository.Trigger(context, remote, majorID, minorID, signalRSSI, relay, workitemGUID, fileGUID, barcodeHash, macAddress)
                .flatMap( res -> {

                    remote.log(res.toString());

                    return Single.create( emitter -> {
                        debug("Ble Trigger Communication Successful");

                        // These extras are written before the error check, so a failed response
                        // still leaves its request and RSSI on the remote.
                        remote.addExtra(PARAM_KEY_BT_PROXIMITY, res.getRequest());
                        remote.addExtra(PARAM_KEY_BT_SIGNAL, res.getRSSI());

                        remote.log("Duration: " + res.getEventDuration() );

                        debug("Exception: " + res.getError() );

                        // A response error ends the Single with that error; otherwise the result
                        // is built with a null exception, so getResult() gives RESULT_OK.
                        if( res.getError() != null ){
                            emitter.onError(res.getError());
                        }else {
                            emitter.onSuccess(new RemoteTriggerResult.Builder(remote)
                                    .setException(res.getError())
                                    .build());
                        }
                    });

                });

    }

    @Override
    public String getTag() {
        return TAG;
    }
}
