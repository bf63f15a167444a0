/*
 * Gates a BLE trigger on the access point's strict-mode flag, then hands it to the wrapped
 * RemoteStrategy. The remote is looked up in the default Realm by barcode. Strict contracts need a
 * non-empty value under the "ProximityBT" extra, the key BleRemoteStrategy fills from its
 * repository response; non-strict ones trigger regardless. Unknown remotes give a successful
 * Single whose result carries RemoteNotFoundException, while strict failures and thrown exceptions
 * become error Singles.
 */
package com.galvanix.accesscontrol.modules.remote.lib.triggers;

import android.content.Context;
import android.util.Log;

import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteStrategy;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteTriggerResult;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.RemoteNotFoundException;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.ble.BleStrictModeEnforcementException;
import com.galvanix.accesscontrol.modules.remote.lib.repositories.IBleRepository;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.AccessContracts;

import io.reactivex.Single;
import io.realm.Realm;

public class BleOnlineRemoteStrategy implements ITriggerStrategy {

    public static final String PARAM_KEY_BT_PROXIMITY = "ProximityBT";
    public static final String PARAM_KEY_BT_SIGNAL = "BTSignal";

    private static final String TAG = "BleOnline";

    private IBleRepository mBleRepository;

    private RemoteStrategy mStrategy;

    public BleOnlineRemoteStrategy(IBleRepository bleRepository, RemoteStrategy strategy){
        mBleRepository = bleRepository;
        mStrategy = strategy;
    }

    @Override
    public Single<RemoteTriggerResult> Trigger(Context context, Remote remote) {
        Log.d("RemoteTrigger", "Preforming BleOnline Trigger");

        // Built up front so the not-found path can attach its exception; build() has already
        // logged it with no message or exception.
        RemoteTriggerResult result = new RemoteTriggerResult.Builder(remote).build();
        Realm realm = Realm.getDefaultInstance();
        // Compares the Barcode column with the remote ID and takes the first match, or null when
        // none matches.
        AccessContracts contract = realm.where(AccessContracts.class).equalTo("Barcode", remote.getRemoteID()).findFirst();

        try {
            //
            // early exception if we cant find the remote in our database.
            //
            Log.d(TAG, "Checking Strict Mode: " + contract );
            if (contract != null) {
                String hash = "";
                if( remote.hasExtra(PARAM_KEY_BT_PROXIMITY) ){  //strict mode hash
                    hash = (String) remote.getExtra(PARAM_KEY_BT_PROXIMITY);
                }

                //
                // If we are in stict mode enforcement, we require the base hash
                // if not, we'll trigger regardless.
                //
                if( contract.getStrict() ) {
                    Log.d(TAG, "Strict Mode: true" );
                    remote.log(TAG, "Strict Mode: true");

                    if( !StringHelper.isNullOrEmpty(hash) ) {
                        // The wrapped strategy's validation strategy is set to null only on the
                        // strict path with a hash present, right before delegating.
                        mStrategy.setValidationStrategy(null);
                        return mStrategy.doTrigger(context, remote);
                    }
                    return Single.error(new BleStrictModeEnforcementException());
                } else {
                    Log.d(TAG, "Strict Mode: false" );
                    remote.log(TAG, "Strict Mode: false");
                    return mStrategy.doTrigger(context, remote);
                }
            }
        }catch(Exception ex){
            Log.d(TAG,  "Exception: " + ex.toString());
            return Single.error(ex);
        }finally {
            // Runs on every path, including the early returns, so the Realm opened above is closed
            // before the method returns.
            realm.close();
        }
        Log.d(TAG, "Remote Not found Exception");
        // The not-found case succeeds rather than calling Single.error, so callers see it only
        // through getResult() returning RESULT_EXCEPTION.
        result.setException(new RemoteNotFoundException(remote.getRemoteID()));
        return Single.just(result);
    }

    @Override
    public String toString() {
        return "BleOnlineRemotesStrategy: \n" + mStrategy.toString();
    }

    @Override
    public String getTag() {
        return "OnlineBleRemotesStrategy";
    }
}
