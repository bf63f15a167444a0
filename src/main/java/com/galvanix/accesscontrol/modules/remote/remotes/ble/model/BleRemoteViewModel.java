/*
 * Holds the state behind the BLE remote screen. It passes queries, scans and enable/disable calls
 * to the injected repository, and it turns a tapped or auto-triggered checkpoint into a Remote.
 * onAuthenticate builds that Remote and posts it so the screen can authenticate. The screen then
 * reports the result through onAuthenticated, which either posts the Remote on the trigger stream
 * or drops it. The constructor opens one Realm that backs the live QueryRemotes results, and
 * onCleared closes it.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.ble.model;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteStrategy;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteStrategyFactory;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.InvalidRemoteException;
import com.galvanix.accesscontrol.modules.remote.remotes.ble.repository.IRemoteBleRepository;
import com.galvanix.accesscontrol.utils.Event;
import com.galvanix.openitemsdk.helpers.communication.AccessContracts;
import com.polidea.rxandroidble2.scan.ScanResult;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.realm.OrderedRealmCollection;
import io.realm.Realm;

import java.util.HashMap;
import java.util.List;

public class BleRemoteViewModel extends ViewModel {

    private static final String TAG                     = "BLERemotesViewModel";
    /**
     * QueryRemotes reads this flag on each call; HideRemotes changes only the value used by later
     * queries.
     */
    private boolean             mHideOOR                = false;
    public  long                lastScanTimestamp;
    /**
     * The pending Remote between onAuthenticate and onAuthenticated; it is the only link between
     * those two calls.
     */
    private Remote              mRemote;
    private Realm               mRealm;

    // Keep instance variables in the ViewModel such as LiveData, MediatorLiveData, or Rx observables.
    // Expose these data elements using public methods that return immutable LiveData objects such as a regular LiveData or an RxJava Observable.
    // Put the logic that updates these data elements into the ViewModel.
    // It accepts input from the user interface.
    MutableLiveData<Event<Remote>> mOnTrigger = new MutableLiveData<>();
    MutableLiveData<Event<Throwable>> mOnException = new MutableLiveData<>();
    MutableLiveData<Event<Remote>> mOnAuthenticate = new MutableLiveData<>();
    MutableLiveData<Event<Boolean>> mOnScan = new MutableLiveData<>();

    private HashMap<String, Boolean> mActiveRemotes = new HashMap<>();

    private IRemoteBleRepository mRepository;

    public BleRemoteViewModel(IRemoteBleRepository repository) {
        super();

        mRepository = repository;
        // A Realm instance is confined to the thread that opened it, so QueryRemotes results must
        // be read on the thread that built this view model.
        mRealm = Realm.getDefaultInstance();
    }


    public void onScan(Boolean active) {
        // postValue can be called from any thread, such as a scan callback; observers receive the
        // value later on the main thread.
        mOnScan.postValue(new Event<>(active));
    }
    public LiveData<Event<Boolean>> onScan() {
        return this.mOnScan;
    }
    public List<AccessContracts> getRemote(String remoteName) {
        // Unlike QueryRemotes, this returns a List from the repository's own Realm access rather
        // than a live collection on mRealm.
        return this.mRepository.RequestRemotes(remoteName);
    }
    public OrderedRealmCollection<AccessContracts> QueryRemotes(String remoteName) {
        // The returned collection is tied to mRealm and stays live only until onCleared closes it.
        return this.mRepository.RequestRemotes(this.mRealm, remoteName, mHideOOR);
    }
    public Single<Long> EnableRemote(String remote, String mac, int rssi) {
        return this.mRepository.EnableRemote(remote, mac, rssi);
    }
    public Single<Long> DisableRemotes() {
        Log.d(TAG, "Disabling Remotes");
        return this.mRepository.DisableRemotes();
    }
    public void HideRemotes(boolean hide) {
        this.mHideOOR = hide;
    }

    public void onException(Throwable e) {
        mOnException.postValue(new Event<>(e));
    }
    public LiveData<Event<Throwable>> onException() {
        return this.mOnException;
    }
    /**
     * The BLE-only flag is tested first, so a checkpoint that also reports isBLECheckPoint gets
     * the Bluetooth strategy. Other BLE checkpoints get BluetoothWithOnlineFailover. A checkpoint
     * with neither flag is posted as InvalidRemoteException, and no Remote is built.
     */
    public void onAuthenticate(AccessContracts remote, int rssi, boolean autoTrigger) {
        try {

            RemoteStrategy strategy = null;
            // Determine Remote type
            if (remote.isBLEOnlyCheckpoint()) {
                strategy = RemoteStrategyFactory.getRemote(RemoteStrategy.RemoteType.Bluetooth);
            } else if(remote.isBLECheckPoint()) {
                strategy = RemoteStrategyFactory.getRemote(RemoteStrategy.RemoteType.BluetoothWithOnlineFailover);
            }
            else {
                onException(new InvalidRemoteException());
                return;
            }

            // Replaces any Remote still waiting from an earlier call; the earlier one is dropped
            // without a result.
            mRemote = new Remote.Builder(remote)
                    .setRemoteName(remote.getCheckpointName())
                    .setRemoteTypeIdentifer("BleRemoteButton - Signal Strength: " + rssi)
                    .build(strategy);

            if(autoTrigger) {
                // With rssi -65 and threshold -70, the identifier reads "BleRemoteAutoTrigger -
                // Signal: -65 Threshold: -70".
                mRemote.addRemoteTypeIdentifier("BleRemoteAutoTrigger - Signal: " + rssi+ " Threshold: " + remote.getAutoTriggerThreshold());
                mRemote.log("Preforming BLE Auto Trigger " +
                        "{" + " Auto Trigger Threshold: " + remote.getAutoTriggerThreshold() +
                        " Current RSSI: " + rssi + " }");

                // Set Additional Properties for Tagging and CloudLogging
                mRemote.setAutoTriggerRemote(true);
                mRemote.setRemoteType("BLE Auto Trigger Remote");
                // The supplier runs when the Remote asks for it, so it reads the AppData settings
                // current at that moment. An auto trigger needs authentication only when remote
                // auth is enabled and a passcode is mandatory.
                mRemote.setIsAuthenticationRequired(() -> {
                    Log.d(TAG, "Should Perform Authentication: " + (AppData.getInstance().shouldPerformRemoteAuth() && AppData.getInstance().getRemoteScanPasscodeMandatory()));
                    return AppData.getInstance().shouldPerformRemoteAuth() && AppData.getInstance().getRemoteScanPasscodeMandatory();
                });
            }
            else {
                // A button-pressed remote depends only on the passcode-mandatory setting.
                mRemote.setIsAuthenticationRequired(() -> AppData.getInstance().getRemoteScanPasscodeMandatory());

                mRemote.log("Preforming Button Based BLE Trigger " +
                        "{ Visibility Threshold: " + remote.getSignalThreshold() +
                        " Current RSSI: " + rssi + " }");

                // Set Additional Properties for Tagging and CloudLogging
                mRemote.setRemoteType("BLE Button Based Remote");
            }

            mOnAuthenticate.postValue(new Event<>(mRemote));

        } catch (InvalidRemoteException e) {
            onException(e);
        }
    }
    public LiveData<Event<Remote>> onAuthenticate() {
        return this.mOnAuthenticate;
    }
    public void onTrigger(Remote remote) {
        // setValue, unlike the postValue calls above, must run on the main thread.
        this.mOnTrigger.setValue(new Event<>(remote));
    }
    public void onAuthenticated(boolean authenticated) {

        if (authenticated) {
            // Obtain Remote and null out for valid reference
            Remote tmpRemote = mRemote;
            // mRemote is cleared before the trigger is posted, so the pending Remote is handed on
            // once and the field is free for the next onAuthenticate.
            mRemote = null;

            // The authentication time is stored before the trigger event goes out.
            AppData.getInstance().setRemoteAuthenticationTimestamp();
            onTrigger(tmpRemote);
        }
        else {
            // When authentication fails on an auto-triggered remote, the app-wide auto-trigger
            // switch is turned off; a failed button press leaves it alone. mRemote may already be
            // null here.
            if(mRemote != null && mRemote.isAutoTriggerRemote()) {
                Log.d(TAG, "Disable Auto Trigger Automatically if Authentication is Required and Fails");
                AppData.getInstance().setAutoTriggerSwitch(false);
            }
            abort();
        }
    }
    public LiveData<Event<Remote>> onTrigger() {
        return this.mOnTrigger;
    }
    public void abort() {
        // reset this viewmodel's reference to null if auth failed.
        mRemote = null;
    }
    public Observable<ScanResult> Scan(Context context) {
        return mRepository.Scan(context);
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        // Clean up resources as necessary to prevent leaks
        if (mRealm != null && !mRealm.isClosed()) {
            // Closing mRealm invalidates every collection QueryRemotes returned, so those results
            // must no longer be read after this point.
            mRealm.close();
            mRealm = null;
        }
    }
}
