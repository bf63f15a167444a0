package com.galvanix.accesscontrol.modules.remote.remotes.barcode.repository;

import com.galvanix.accesscontrol.modules.remote.lib.RemoteStrategy.RemoteType;
import com.galvanix.accesscontrol.modules.remote.lib.barcode.Barcode;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.RemoteNotFoundException;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.UnknownRemoteTypeException;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.barcode.UnknownRemoteBarcodeException;
import com.galvanix.openitemsdk.helpers.communication.AccessContracts;

import io.realm.Realm;

/**
 * Determines the remote strategy required to trigger a scanned barcode
 */
public class RemoteBarcode {

    /**
     * Maps a scanned barcode to the strategy that handles it. Auth barcodes never touch the
     * database, while AccessPoint barcodes are resolved against the locally stored checkpoints.
     */
    public static RemoteType getRemoteType(Barcode barcode)
            throws RemoteNotFoundException, UnknownRemoteBarcodeException, UnknownRemoteTypeException {


        // Determine what type of barcode was scanned
        switch (barcode.getType()) {
            case Auth:
                // Handle scan for authentication
                return RemoteType.Authentication;

            case AccessPoint:
                // Handle scan for authentication or remote
                // Need to determine if checkpoint alows or support Bluetooth Remotes
                // Check DB if within DB handle locally otherwise handle backend call
                Realm realm = Realm.getDefaultInstance();
                // The checkpoint is matched on its Barcode field, and if several rows share the
                // code, the first match wins.
                AccessContracts checkpoint = realm.where(AccessContracts.class).equalTo("Barcode", barcode.getBarcode()).findFirst();
                // Detached, so that its flags can still be read once the Realm is closed.
                if (checkpoint != null) {
                    checkpoint = realm.copyFromRealm(checkpoint);
                }
                realm.close();
                if (checkpoint != null) {
                    // Order matters here: the BLE-only flag is tested before the general BLE flag,
                    // so a checkpoint with both flags resolves to Bluetooth rather than
                    // BluetoothBarcode.
                    if (checkpoint.isBLEOnlyCheckpoint()) {
                        return RemoteType.Bluetooth;
                    }
                    else if (checkpoint.isBLECheckPoint()) {
                        return RemoteType.BluetoothBarcode;
                    }
                    else if (checkpoint.isOnlineCheckpoint()){
                        return RemoteType.OnlineBarcode;
                    }
                    else if("ClockIn".equals(checkpoint.getCheckpointType())
                            || "ClockOut".equals(checkpoint.getCheckpointType())) {
                        return RemoteType.OnlineBarcode;
                    }
                    else {
                        // A stored checkpoint that matches none of the rules above is rejected
                        // here. Only barcodes missing from the database fall through to the
                        // backend lookup.
                        throw new UnknownRemoteTypeException(barcode.toString());
                    }
                }
                else {
                    // Checkpoint wasnt found in db so do a backend lookup
                    return RemoteType.OnlineBarcode;
                }
            // Every barcode type other than Auth and AccessPoint ends up here.
            default:
                throw new UnknownRemoteBarcodeException(barcode.toString());
        }
    }
}
