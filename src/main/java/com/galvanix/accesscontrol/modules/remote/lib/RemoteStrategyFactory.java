/*
 * Maps each RemoteType to a new RemoteStrategy built with its own repositories. Online kinds use
 * the online strategy and visitor check-in uses the check-in strategy. Bluetooth kinds use the
 * Bluetooth strategy with BLE_RETRIES retries, and two of them add an online failover. Any other
 * type throws InvalidRemoteException.
 */
package com.galvanix.accesscontrol.modules.remote.lib;

import com.galvanix.accesscontrol.modules.remote.lib.exceptions.InvalidRemoteException;
import com.galvanix.accesscontrol.modules.remote.lib.repositories.BleRepository;
import com.galvanix.accesscontrol.modules.remote.lib.repositories.OnlineRepository;
import com.galvanix.accesscontrol.modules.remote.lib.triggers.BleOnlineRemoteStrategy;
import com.galvanix.accesscontrol.modules.remote.lib.triggers.BleRemoteStrategy;
import com.galvanix.accesscontrol.modules.remote.lib.triggers.CheckinStrategy;
import com.galvanix.accesscontrol.modules.remote.lib.triggers.OnlineRemoteStrategy;
import com.galvanix.accesscontrol.modules.remote.remotes.checkin.repository.CheckinRepository;

/**
 * The strategy of each kind of remote. Each call gives a new strategy.
 */
public class RemoteStrategyFactory {

    /** Bluetooth exchanges are tried this many more times before the failover runs. */
    public static final int BLE_RETRIES = 2;

    /**
     * A null type throws NullPointerException at the switch and never reaches the default case.
     */
    public static RemoteStrategy getRemote(RemoteStrategy.RemoteType type) throws InvalidRemoteException {
        switch (type) {
            // These three cases fall through to one strategy, so online, scanned online and
            // authentication remotes are all triggered the same way.
            case Online:
            case OnlineBarcode:
            case Authentication:
                return new RemoteStrategy.Builder()
                        .setTriggerStrategy(new OnlineRemoteStrategy(new OnlineRepository()))
                        .build();
            case VisitorCheckin:
                return new RemoteStrategy.Builder()
                        .setTriggerStrategy(new CheckinStrategy(new CheckinRepository()))
                        .build();
            // Plain Bluetooth gets retries but no failover strategy.
            case Bluetooth:
                return new RemoteStrategy.Builder()
                        .setTriggerStrategy(new BleRemoteStrategy(new BleRepository()))
                        .setRetryAttempts(BLE_RETRIES)
                        .build();
            case BluetoothWithOnlineFailover:
                return new RemoteStrategy.Builder()
                        .setTriggerStrategy(new BleRemoteStrategy(new BleRepository()))
                        .setFailoverStrategy(new OnlineRemoteStrategy(new OnlineRepository()))
                        .setRetryAttempts(BLE_RETRIES)
                        .build();
            case BluetoothBarcode:
                // The online failover of a scanned Bluetooth checkpoint keeps to its strict rule.
                BleRepository bleRepository = new BleRepository();
                return new RemoteStrategy.Builder()
                        .setTriggerStrategy(new BleRemoteStrategy(bleRepository))
                        .setFailoverStrategy(new BleOnlineRemoteStrategy(bleRepository, getRemote(RemoteStrategy.RemoteType.OnlineBarcode)))
                        .setRetryAttempts(BLE_RETRIES)
                        .build();
            default:
                throw new InvalidRemoteException();
        }
    }
}
