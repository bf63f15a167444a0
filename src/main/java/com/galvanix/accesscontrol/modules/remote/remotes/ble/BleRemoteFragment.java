/*
 * Shows the BLE access-control remotes as a list and keeps that list in step with a live Bluetooth
 * scan. Each scan result marks its remote enabled in BleRemoteViewModel, and a 5-second timer
 * calls DisableRemotes. While the auto-trigger switch and state allow it, a result can also start
 * authentication when its RSSI passes the remote's threshold. Button presses and auto-triggers
 * both end in onAuthenticate(Remote) and onAuthenticated; the parent RemotesViewModel then runs
 * the trigger, and its completion event restarts scanning. Bluetooth and permission state switch
 * the screen between the list and a disabled panel whose button starts the matching fix. The
 * `scan` handle is the shared state: it is non-null and undisposed only while a discovery runs.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.ble;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.databinding.FragmentRemoteBleBinding;
import com.galvanix.accesscontrol.lib.bluetooth.exceptions.BluetoothDisableException;
import com.galvanix.accesscontrol.lib.permissions.exceptions.BluetoothPermissionException;
import com.galvanix.accesscontrol.lib.permissions.exceptions.LocationPermissionException;
import com.galvanix.accesscontrol.lib.ui.dialog.ActionDialog;
import com.galvanix.accesscontrol.lib.ui.dialog.ActionDialogButton;
import com.galvanix.accesscontrol.modules.remote.adapters.RemotesAdapter;
import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteController;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteTriggerResult;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.ble.BleScanException;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.ble.ScanThrottleException;
import com.galvanix.accesscontrol.modules.remote.model.RemotesViewModel;
import com.galvanix.accesscontrol.modules.remote.remotes.ble.model.AutoTriggerState;
import com.galvanix.accesscontrol.modules.remote.remotes.ble.model.BleRemoteViewModel;
import com.galvanix.accesscontrol.modules.remote.remotes.ble.model.BleRemoteViewModelFactory;
import com.galvanix.accesscontrol.modules.settings.utils.SettingsHelper;
import com.galvanix.openitemsdk.helpers.AuthHelper;
import com.galvanix.openitemsdk.helpers.LogHelper;
import com.galvanix.openitemsdk.helpers.UIHelper;
import com.galvanix.openitemsdk.helpers.auth.AuthManager;
import com.galvanix.openitemsdk.helpers.communication.AccessContracts;
import com.galvanix.openitemsdk.utils.Crashlytics;
import com.polidea.rxandroidble2.RxBleClient;
import com.garbezo.openitemcore.lib.coms.bluetooth.contracts.EnableBluetooth;
import com.garbezo.openitemcore.lib.coms.bluetooth.exceptions.BluetoothScanPermissionException;
import com.garbezo.openitemcore.lib.coms.bluetooth.exceptions.DiscoveryException;
import com.garbezo.openitemcore.lib.coms.bluetooth.manager.BluetoothAPManager;
import com.garbezo.openitemcore.lib.exceptions.PermissionLocationException;
import com.garbezo.openitemcore.lib.utils.RealmHelper;
import com.garbezo.openitemcore.lib.utils.SnackbarHelper;
import com.garbezo.openitemcore.lib.utils.actions.Action;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.realm.OrderedRealmCollection;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantLock;

public class BleRemoteFragment extends Fragment {

    /**
     * Log tag for this class; several other call sites use their own literal tags instead.
     */
    public static final String TAG = "BleRemote";

    private Timer timer;
    /**
     * Created once in onCreate to call DisableRemotes every 5000 ms, and cancelled and cleared in
     * onDestroy.
     */
    private Timer hideRemotesTimer;
    private View mView;
    /**
     * Built in onCreateView only when QueryRemotes returns a collection; the onCreate observers
     * check it for null first.
     */
    private RemotesAdapter mBleRemoteAdapter;
    private BleRemoteViewModel mViewModel;
    /**
     * Scoped to the activity rather than to this fragment, so its hide, filter, refresh and
     * trigger-complete events come from outside. It also receives doTrigger, exceptions and
     * authentication failures.
     */
    private RemotesViewModel mParentViewModel;
    private ActionDialog mRemoteConfirmationDialog;

    /**
     * Held around each candidate's auto-trigger checks and its onAuthenticate call, so only one
     * thread at a time can evaluate a candidate and start authentication.
     */
    private final ReentrantLock mAutoTriggerLock = new ReentrantLock();
    /**
     * Handle of the running discovery. scan() treats "non-null and not disposed" as in progress.
     * The error path, the teardown and disable() reset it to null.
     */
    Disposable scan;
    /**
     * Subscription to Bluetooth state changes; onResume creates it only when none is live, and
     * onDestroy disposes it.
     */
    Disposable mBluetoothState;

    /**
     * Null until onCreateView; scan() does nothing while it is null.
     */
    private FragmentRemoteBleBinding binding;

    /**
     * Holds short-lived subscriptions; onResume recreates it if it was disposed, and onDestroy
     * disposes it.
     */
    CompositeDisposable disposable = new CompositeDisposable();

    /**
     * Bound to the retry button; if a scan is already running, the guard in scan() makes this do
     * nothing.
     */
    @OnClick(R.id.retryButton)
    public void onRetry() {
        scan();
    }

    private void refresh(){
        Log.d("OIBluetooth", "Refresh...");
        scan();
    }

    /**
     * Restarts scanning even when a scan is running. The live handle is disposed first, so scan()
     * sees a disposed handle as not in progress and subscribes again. If the fragment has no
     * context, scan() still declines to start.
     */
    private synchronized void forceRefresh() {
        if(scan != null && (!scan.isDisposed() || getContext() == null)){
            scan.dispose();
        }
        scan();
    }

    /**
     * Synchronized with forceRefresh, so the in-progress check and the assignment of `scan` cannot
     * interleave between these two callers.
     */
    private synchronized void scan() {
        if(binding == null){
            return;
        }
        // A missing context also counts as in progress, so a detached fragment never starts a
        // discovery.
        boolean inProgress = (scan != null && !scan.isDisposed()) || getContext() == null;

        Log.d("OIBluetooth", "VERIFY: scan in progress ("+inProgress+")");
        if(!inProgress) {

            Log.d("OIBluetooth", "QUEUE: Starting Scan: " + System.currentTimeMillis());

            // Clears any earlier throttle banner and shows the list before the new scan begins.
            binding.throttled.setVisibility(View.GONE);
            binding.remotes.setVisibility(View.VISIBLE);

            // Each scan result becomes a Completable, so the chain runs as long as Discover keeps
            // emitting. Only completion, an error or disposal ends it.
            scan = BluetoothAPManager.Discover(getContext(), -1)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .flatMapCompletable(scanResult -> {

                        // This outer gate skips the name lookup when auto-trigger is off. The same
                        // flags are read again inside the lock, so each candidate sees their
                        // current values.
                        if(AppData.getInstance().getAutoTriggerSwitch() && AutoTriggerState.isAutoTriggerEnabled()) {
                            for (AccessContracts remote : mViewModel.getRemote(scanResult.getBleDevice().getName())) {
                                try {
                                    mAutoTriggerLock.lock();
                                    Log.d("BleAutoTrigger", "Checkpoint: " + remote.getCheckpointName() + " Auto Trigger Threshold: " + remote.getAutoTriggerThreshold() + " Signal Strength: " + scanResult.getRssi());
                                    // RSSI is in dBm and is usually negative, so "at or above the
                                    // threshold" means at least that strong. With a threshold of
                                    // -70, a reading of -65 passes, while -70 passes and -80 does
                                    // not.
                                    // The lookup matches part of a name; only the checkpoint
                                    // of the device's whole name is triggered.
                                    if (remote != null
                                            && remote.getShortName().equals(scanResult.getBleDevice().getName())
                                            && remote.isActive()
                                            && remote.isAutoTriggerable()
                                            && scanResult.getRssi() >= remote.getAutoTriggerThreshold()
                                            && !AutoTriggerState.isOnCooldown()
                                            && AppData.getInstance().getAutoTriggerSwitch()
                                            && AutoTriggerState.isAutoTriggerEnabled()) {
                                                Log.d("BleAutoTrigger", "AutoTriggering Remote: " + remote.getBarcode() + " Cooldown: " + AppData.getInstance().getRemoteAutoTriggerCooldown() / 1000L);
                                                LogHelper.log(AppData.getInstance().getMemberNumber(), 0, "BleRemoteAutoTrigger", "Remote - " + remote.realmGet$Barcode() + " Attempting Auto Trigger");
                                                // True marks the call as automatic; a button press
                                                // passes false together with the RSSI stored on the
                                                // remote.
                                                mViewModel.onAuthenticate(remote, scanResult.getRssi(), true);
                                    }
                                } finally {
                                    // Unlocking in finally keeps an exception in the checks or
                                    // logging from leaving the lock held and blocking every later
                                    // result.
                                    mAutoTriggerLock.unlock();
                                }
                            }
                        }

                        Log.d("BleScan", "Remote Found: " + scanResult.getBleDevice().getName() + " Address: " + scanResult.getBleDevice().getMacAddress());

                        // Records the device's name, MAC address and RSSI in the view model. Its
                        // emissions are turned into an empty completion, so only its errors or
                        // completion reach the observer below.
                        return mViewModel.EnableRemote(scanResult.getBleDevice().getName(), scanResult.getBleDevice().getMacAddress(), scanResult.getRssi())
                                .flatMapCompletable(aLong -> Completable.complete());
                    }).doFinally(() -> {
                        Log.d("OIBluetooth", "QUEUE: Scan Teardown...");
                        if(scan != null && !scan.isDisposed()) {
                            scan.dispose();
                            scan = null;
                            RemoteController.stopDiscovery();
                            Log.d("OIBluetooth", "COMPLETE: Scan Teardown Complete.");
                        }
                    }).subscribeWith(new DisposableCompletableObserver() {
                        @Override
                        public void onComplete() {
                            Log.d("OIBluetooth", "COMPLETE: Scan Refreshed");
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // Clearing the handle lets the next scan() start a new discovery and
                            // makes the doFinally teardown skip.
                            scan = null;
                            if (binding != null){
                                Log.d("OIBluetooth", "EXCEPTION:" +  throwable.toString() + " Class: " + throwable.getClass());
                                // Each error type maps to a disabled-panel reason. For example,
                                // BluetoothScanPermissionException shows the Nearby Devices panel
                                // through BLUETOOTH_NOT_AVAILABLE.
                                if(throwable instanceof LocationPermissionException || throwable instanceof PermissionLocationException){
                                    Log.d("OIBluetooth", "LocationPermissionException");
                                        disable(RxBleClient.State.LOCATION_PERMISSION_NOT_GRANTED);
                                } else if(throwable instanceof BluetoothPermissionException || throwable instanceof BluetoothScanPermissionException){
                                        Log.d("OIBluetooth", "BluetoothPermissionException: 1");
                                        disable(RxBleClient.State.BLUETOOTH_NOT_AVAILABLE);
                                } else if(throwable instanceof BluetoothDisableException){
                                    Log.d("OIBluetooth", "BluetoothDisabledException");
                                    disable(RxBleClient.State.BLUETOOTH_NOT_ENABLED);
                                } else if(throwable instanceof ScanThrottleException){
                                        Log.d("OIBluetooth", "ScanThrottleException");
                                        // Only the throttle banner appears; the list stays visible
                                        // because scan() set it visible before subscribing.
                                        binding.throttled.setVisibility(View.VISIBLE);
                                }else if(throwable instanceof DiscoveryException){
                                    // A DiscoveryException whose reason is BLUETOOTH_DISABLED
                                    // shows nothing here; any other reason shows the
                                    // restart-Bluetooth dialog.
                                    if(((DiscoveryException) throwable).getReason() != com.polidea.rxandroidble2.exceptions.BleScanException.BLUETOOTH_DISABLED) {
                                        ActionDialog dialog = new ActionDialog.Builder(getActivity())
                                                .setTitle("Exception")
                                                .setMessage("Bluetooth Exception. Please turn your bluetooth off wait a few seconds and turn it on again." +
                                                        "Additionally if this problem persists please restart your device")
                                                .setPrimaryAction(new ActionDialogButton("Ok", (fragment, view) -> {
                                                    fragment.dismiss();
                                                })).create();
                                        dialog.show();
                                    }
                                }
                                else if(throwable instanceof TimeoutException){
                                    // Timeouts are ignored
                                }else {
                                    Log.d("OIBluetooth", "BleScanException: " + throwable.toString());
                                    // Any error not matched above goes to the parent view model,
                                    // wrapped in BleScanException.
                                    mParentViewModel.onException(new BleScanException(throwable));
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Registered as a field initializer, so registration happens before the fragment is created,
     * as registerForActivityResult requires. A positive result re-reads the Bluetooth state
     * through bindState.
     */
    private ActivityResultLauncher<Void> enableBluetooth = this.registerForActivityResult(new EnableBluetooth(), result -> {
        Log.d(TAG, "Enable Bluetooth");
        if(result) {
            bindState();
        }
    });

    /**
     * The request counts as granted only if every returned permission is true. For example, {A:
     * true, B: false} shows the settings snackbar, while an empty map counts as granted. When
     * granted, it asks to enable Bluetooth and then rebinds the state.
     */
    private ActivityResultLauncher<String[]> requestPermissions = this.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), permissions -> {
        boolean granted = true;
        for (String s : permissions.keySet()) {
            if(!permissions.get(s)){
                granted = false;
            }
        }
        if(!granted){
            View view = getActivity().findViewById(R.id.root);
            if(view != null) {
                SnackbarHelper.showWarningSnackbar(view, "Permissions have been denied. Please go to System Settings to Enable Permissions", Snackbar.LENGTH_LONG, new Action("View", v -> {
                    // Show Permissions
                    SettingsHelper.showDeviceAppSettings(getActivity());
                }));
            }
        } else {
            try {
                BluetoothAPManager.getInstance().enableBluetooth(getActivity(), enableBluetooth);
                bindState();
            } catch (Exception e) {
            }
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a live activity the method returns before any view model, timer or observer is
        // set up.
        if(getActivity() == null || getActivity().isFinishing()){
            return;
        }

        mParentViewModel = ViewModelProviders.of(getActivity()).get(RemotesViewModel.class);
        // Fragment-scoped view model, built by the factory from the module's repository.
        mViewModel = new ViewModelProvider(this, new BleRemoteViewModelFactory(RemoteBleModule.getRepository())).get(BleRemoteViewModel.class);
        // Initialised here, before any other BluetoothAPManager use in this fragment.
        BluetoothAPManager.init(getContext());

        if(hideRemotesTimer == null) {
            hideRemotesTimer = new Timer();
            // The delay of 0 and period of 5000 ms make the first run immediate and repeat every 5
            // seconds on the Timer's own thread. Each DisableRemotes subscription is added to
            // `disposable`.
            hideRemotesTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if(mViewModel != null){
                        Log.d("DisableRemotes", "Disabling Remotes: " + System.currentTimeMillis());
                        disposable.add(mViewModel.DisableRemotes().subscribe(aLong -> {
                            Log.d("DisableRemotes", "Remotes Disabled: " + System.currentTimeMillis());
                        }));
                    }
                }
            }, 0, 5000);
        }

        // The onTrigger observer stops scanning before a trigger, and this observer resumes it
        // once the parent reports the trigger finished.
        mParentViewModel.onTriggerComplete().observe(this, event -> {
            if(event == null || event.isHandled()){
                return;
            }
            Log.d("OnTriggerComplete", "");
            RemoteTriggerResult result = event.getEvent();
            scan();
        });

        // Observers registered with this fragment can fire before onCreateView, hence the adapter
        // check. The list is reloaded unfiltered after the hide flag is applied.
        mParentViewModel.onHide().observe(this, hide -> {
            if(hide == null || mBleRemoteAdapter == null){
                return;
            }
                mViewModel.HideRemotes(hide);

                getActivity().runOnUiThread(() -> {
                    mBleRemoteAdapter.updateData(mViewModel.QueryRemotes(""));
                    mBleRemoteAdapter.notifyDataSetChanged();
                });
        });

        // Replaces the adapter's data with the remotes matching the parent's filter text.
        mParentViewModel.onFilter().observe(this, filter -> {
            if(mViewModel == null || mBleRemoteAdapter == null){
                return;
            }
                getActivity().runOnUiThread(() -> {
                    mBleRemoteAdapter.updateData(mViewModel.QueryRemotes(filter));
                });
        });

        // Unlike the trigger-complete and onScan events, a refresh restarts the scan even when one
        // is running.
        mParentViewModel.onRefresh().observe(this, event -> {
            if (event == null || event.isHandled()) {
                // Do Nothing
            } else {
                forceRefresh();
            }
        });

        // The "" + concatenation turns a null message into the text "null" instead of passing null
        // to the snackbar.
        mViewModel.onException().observe(this, event -> {
            Log.d(TAG, "On Exception");
            if(event == null || event.isHandled()){
                return;
            }
            Throwable throwable = event.getEvent();

            Log.d(TAG, "Event Handled: " + event.isHandled());
            if(UIHelper.isFinishingOrNull(getActivity())){
                return;
            }

            View view = getActivity().findViewById(R.id.root);
            if(view != null) {
                SnackbarHelper.showExceptionSnackbar(view, "" + throwable.getMessage());
            }
        });

        // Passes the remote to onAuthenticate(Remote), which decides whether a passcode is needed.
        mViewModel.onAuthenticate().observe(this, event -> {
            if(event == null || event.isHandled()){
                return;
            }
            Remote remote = event.getEvent();
            if(remote != null) {
                AuthManager.debug(TAG, "(onAuthenticate) Preform Authentication.");
                onAuthenticate(remote);
            }
        });

        // Scanning stops, through both disposal and stopDiscovery, before the parent performs the
        // trigger. The onTriggerComplete observer restarts it afterwards.
        mViewModel.onTrigger().observe(this, event -> {
            if(event == null || event.isHandled()){
                return;
            }
            Remote trigger = event.getEvent();
            if(mParentViewModel == null){
                return;
            }

            if(scan == null || scan.isDisposed()){
                // Scan completed
            } else {
                scan.dispose();
            }

            RemoteController.stopDiscovery();
            mParentViewModel.doTrigger(trigger);
        });

        // Starts a scan unless one is already running.
        mViewModel.onScan().observe(this, event -> {
            if(event == null || event.isHandled()){
                return;
            }
            Log.d(TAG, "");
            scan();
        });

        // Queues the first scan. LiveData delivers the event only once this fragment is started,
        // which is after onCreateView has set `binding`.
        if(getContext() != null) {
            if (mViewModel != null) {
                mViewModel.onScan(true);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is not attached to the container here; the fragment manager attaches the
        // returned root.
        binding = FragmentRemoteBleBinding.inflate(inflater, container, false);
        // Binds the @OnClick retry handler to the inflated root.
        new BleRemoteFragment_ViewBinding(this, binding.getRoot());
        if(getActivity() != null && !getActivity().isFinishing()){

            // Get Remotes
            OrderedRealmCollection<AccessContracts> remotes = mViewModel.QueryRemotes("");
            // With no collection, the list gets no adapter or click handling and bindState is not
            // called here. onResume still calls it.
            if(remotes != null){

                mBleRemoteAdapter = new RemotesAdapter(remotes);

                LinearLayoutManager llm = new LinearLayoutManager(getActivity());
                binding.remotes.setLayoutManager(llm);
                binding.remotes.setNestedScrollingEnabled(true);
                binding.remotes.setAdapter(mBleRemoteAdapter);
                // Without an item animator, the frequent enable and disable updates appear without
                // change animations.
                binding.remotes.setItemAnimator(null);

                mBleRemoteAdapter.addOnClickListener(new RemotesAdapter.RemotesOnClickListener() {

                    // One-second debounce; -1 means no click has been handled yet. With a handled
                    // click at t, a click at t+400 ms is ignored and one at t+1200 ms is handled.
                    // Ignored clicks do not update mLastClick, so they do not extend the window.
                    private static final long DEBOUNCE_IN_MILLI = 1000;
                    private long mLastClick = -1;
                    @Override
                    public void onClick(View v, AccessContracts remote) {

                        long now = new Date().getTime();

                        Log.d("RemotesClick", "Remote Button Clicked: " + remote.getCheckpointName() + "(" + (now - mLastClick) + ")");
                        if (mLastClick != -1 && (now - mLastClick) < DEBOUNCE_IN_MILLI) {
                            Log.d("RemotesClick", "(onClick) Debounced. (" + (now - mLastClick) + ")");
                            return;
                        }

                        Log.d("RemotesClick", "Remote Button Clicked: " + remote.getCheckpointName());
                        mLastClick = new Date().getTime();

                        if (remote == null || mViewModel == null || getActivity() == null || getActivity().isFinishing()) {
                            return;
                        } else {
                            LogHelper.log(AppData.getInstance().getMemberNumber(), 0, "BleRemoteButton", "Remote Ble Button: " + remote.realmGet$Barcode() + " Pressed.");

                            // Only active remotes go on to authentication. An inactive one shows a
                            // recovery message and forces a new scan.
                            if (remote.isActive()) {

                                getActivity().runOnUiThread(() -> {
                                    try {
                                        // The view model receives a copy made by
                                        // RealmHelper.copyFromRealm instead of the adapter's Realm
                                        // object, with the RSSI read from that copy.
                                        AccessContracts heapRemote = RealmHelper.copyFromRealm(remote);
                                        AuthManager.debug(TAG, "Authenticate: " + remote.getCheckpointName());
                                        mViewModel.onAuthenticate(heapRemote, heapRemote.getRSSI(), false);
                                    } catch (Exception e) {
                                        AuthManager.debug(TAG, "Exception: " + e);
                                        Crashlytics.getInstance().recordException(e);
                                        LogHelper.log(AppData.getInstance().getMemberNumber(), 500, "RemoteTrigger", "Exception On Remote Button Click: " + e.toString());
                                    }
                                });
                            } else {
                                SnackbarHelper.showExceptionSnackbar(binding.getRoot(), "Unknown State: Attempting Recovery");
                                forceRefresh();
                            }
                        }
                    }
                });

                mViewModel.QueryRemotes("").size();

                bindState();
            }
        }

        // Request Bluetooth
        try {
            // Runs only while Bluetooth is off. If permissions are missing, doOnError launches the
            // permission request, and its callback enables Bluetooth; if they are present,
            // Bluetooth is requested directly.
            if(!BluetoothAPManager.isBluetoothEnabled()) {
                disposable.add(BluetoothAPManager.getInstance().hasRequiredPermissions(getContext())
                        .doOnError(throwable -> {
                            Log.d(TAG, "Request Permissions");
                            BluetoothAPManager.getInstance().requestPermissions(requestPermissions);
                        })
                        .subscribe(() -> {
                            BluetoothAPManager.getInstance().enableBluetooth(getActivity(), enableBluetooth);
                        }, throwable -> {
                            Log.d(TAG, "");
                        }));
            }
        } catch (Exception e){
            Log.e(TAG, "Exception: " + e.toString());
        }

        // Return Layout
        return binding.getRoot();
    }

    /**
     * Reads the current state once and shows either the list or the matching disabled panel. A
     * state not listed leaves the screen unchanged.
     */
    private void bindState() {
        try {
            Log.d(TAG, "Bluetooth State: " + BluetoothAPManager.getState(getContext()));
            switch (BluetoothAPManager.getState(getContext())) {
                case BLUETOOTH_NOT_ENABLED:
                    Log.d("BleScan", "Bluetooth Not Enabled");
                    disable(RxBleClient.State.BLUETOOTH_NOT_ENABLED);
                    return;
                case LOCATION_SERVICES_NOT_ENABLED:
                    disable(RxBleClient.State.LOCATION_SERVICES_NOT_ENABLED);
                    return;
                case LOCATION_PERMISSION_NOT_GRANTED:
                    disable(RxBleClient.State.LOCATION_PERMISSION_NOT_GRANTED);
                    return;
                case READY:
                    enable();
                    return;
            }
        } catch (Exception e){

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "Resume");

        if(disposable == null || disposable.isDisposed()){
            disposable = new CompositeDisposable();
        }

        // If auto-trigger was switched off, for example by onAuthenticate(Remote), resuming calls
        // AutoTriggerState.reset().
        if(!AutoTriggerState.isAutoTriggerEnabled()){
            AutoTriggerState.reset();
        }

        bindState();

        try {
            if (mBluetoothState == null || mBluetoothState.isDisposed()) {
                // Same mapping as bindState, except that READY goes through reenable, which also
                // queues a scan through the view model.
                mBluetoothState = BluetoothAPManager.ObserveStateChanges().subscribe(state -> {
                    switch (state) {
                        case BLUETOOTH_NOT_ENABLED:
                            disable(RxBleClient.State.BLUETOOTH_NOT_ENABLED);
                            return;
                        case LOCATION_SERVICES_NOT_ENABLED:
                            disable(RxBleClient.State.LOCATION_SERVICES_NOT_ENABLED);
                            return;
                        case LOCATION_PERMISSION_NOT_GRANTED:
                            disable(RxBleClient.State.LOCATION_PERMISSION_NOT_GRANTED);
                            return;
                        case READY:
                            reenable();
                            return;
                    }
                });
            }
        } catch (Exception e){

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down the subscriptions, the live scan with its discovery, and the repeating
        // disable timer. The timer is set to null so a later onCreate would build a new one.
        if (disposable != null && !disposable.isDisposed()){
            disposable.dispose();
        }

        if(mBluetoothState != null && !mBluetoothState.isDisposed()){
            mBluetoothState.dispose();
        }

        if(scan != null && !scan.isDisposed()){
            scan.dispose();
            RemoteController.stopDiscovery();
        }

        if(hideRemotesTimer != null){
            hideRemotesTimer.cancel();
            hideRemotesTimer.purge();
            hideRemotesTimer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Handles the result of the authentication screen. RESULT_OK counts as success; any other
     * code, including a cancel, becomes a UserAuthenticationException failure.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // Authentication request
            case AuthHelper.REQUEST_CODE_AUTHENTICATE:
                if(mViewModel != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        onAuthenticated(true);
                    } else {
                        onAuthenticated(new Exception("UserAuthenticationException"));
                    }
                }
                break;
        }
    }

    /**
     * On success the running scan is stopped before the view model and AuthManager are told, so
     * scan results no longer arrive during the trigger. On failure only the parent view model
     * hears of it.
     */
    private void onAuthenticated(boolean success){
        Log.d("BleAutoTrigger", "[Ble Remotes] Authenticated.");
        if(success){

            LogHelper.log(AppData.getInstance().getMemberNumber(), 200, "RemoteAuthentication", "Successful Authentication.");
            try {
                if (scan != null && !scan.isDisposed()) {
                    Log.d("BleScan", "Stopping Scan: " + System.currentTimeMillis());
                    scan.dispose();
                }
            } catch(Exception e){
                // no-op
            }
            mViewModel.onAuthenticated(success);
            AuthManager.getInstance().onAuthenticationComplete(success);
        } else {
            mParentViewModel.onAuthenticationFailure(new Exception("Unable to Authenticate User"));
        }
    }

    /**
     * Failure reported as an exception: the view model gets false, AuthManager gets the error, and
     * the parent gets it if present.
     */
    private void onAuthenticated(Exception e){
        Log.d("BleAutoTrigger", "[Ble Remotes] Unauthenticated");
        LogHelper.log(AppData.getInstance().getMemberNumber(), 500, "RemoteAuthentication", "Failed Authentication: " + e.toString());
        mViewModel.onAuthenticated(false);
        AuthManager.getInstance().onAuthenticationError(e);
        if(mParentViewModel != null)
            mParentViewModel.onAuthenticationFailure(e);
    }

    /**
     * Called when the state observer reports READY: it queues a scan through the view model and
     * shows the list.
     */
    private void reenable(){
        if (getContext() != null) {
            if (mViewModel != null) {
                mViewModel.onScan(true);
                enable();
            }
        }
    }

    /**
     * Posted to the UI thread because it is called from Rx callbacks on other threads. It stops
     * any scan, sets the panel's button text, reason and handler, then swaps the list for the
     * panel. For an unlisted reason the panel appears with its previous text and listener.
     */
    private void disable(RxBleClient.State reason){
         Log.d("BleScan", "Disable Ble Remotes: " + reason);
        getActivity().runOnUiThread(() -> {
            Log.d("BleScan", "Stop Scan");
            if(scan != null) {
                RemoteController.stopDiscovery();
                try {
                    scan.dispose();
                    scan = null;
                } catch (Exception e) {
                    // Discovery Completed
                }
            }

            if(binding != null){

                View.OnClickListener click = null;

                switch (reason){
                    case BLUETOOTH_NOT_ENABLED:
                        binding.enable.setText("Enable Bluetooth");
                        try {
                            String message = BluetoothAPManager.getInstance().getPermissionRequestMessage();
                            binding.disabledReason.setText(message);
                        } catch(Exception e){

                        }

                        // LOCATION_PERMISSION_NOT_GRANTED and BLUETOOTH_NOT_AVAILABLE also use
                        // this handler, which first checks the required permissions.
                        click = this::requestEnableBluetooth;
                        break;
                    case LOCATION_SERVICES_NOT_ENABLED:
                        binding.enable.setText("Enable Location Services");
                        binding.disabledReason.setText("Location is Required to use Bluetooth Remotes.\n Please Enable Location.");
                        click = this::requestLocationServices;
                        break;
                    case LOCATION_PERMISSION_NOT_GRANTED:
                        binding.enable.setText("Enable Location Permissions");
                        binding.disabledReason.setText("Location is Required to use Bluetooth Remotes\n even when the app is closed.\n Please Enable Background Location Permissions.");
                        click = this::requestEnableBluetooth;
                        break;
                    case BLUETOOTH_NOT_AVAILABLE:
                        binding.enable.setText("Enable Bluetooth Permissions");
                        binding.disabledReason.setText("Nearby Devices Permissions is Required for Bluetooth Remotes. Please grant the permission");
                        click = this::requestEnableBluetooth;
                        break;
                    default:
                        break;
                }

                binding.remotes.setVisibility(View.GONE);
                binding.disabled.setVisibility(View.VISIBLE);
                if(click != null) {
                    binding.disabled.setOnClickListener(click);
                }
            }
        });
    }

    /**
     * Offers the system location settings screen; declining only dismisses the dialog.
     */
    private void requestLocationServices(View view) {
        ActionDialog dialog = new ActionDialog.Builder(getActivity())
                .setTitle("Location Services")
                .setMessage("Location Services Disabled. Please enable location services")
                .setPrimaryAction(new ActionDialogButton("Enable Services", (f, v) -> {
                    getContext().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    f.dismiss();
                }))
                .setDrawable(R.drawable.ic_location)
                .setSecondaryAction(new ActionDialogButton("Decline", (f, v) -> {
                    f.dismiss();
                })).create();
        dialog.show();
    }

    /**
     * If the required permissions are missing, this launches the permission request, whose
     * callback asks to enable Bluetooth. If they are present, it asks to enable Bluetooth
     * directly.
     */
    private void requestEnableBluetooth(View view) {
        try {
            disposable.add(BluetoothAPManager.getInstance().hasRequiredPermissions(getContext())
                    .doOnError(throwable -> {
                        BluetoothAPManager.getInstance().requestPermissions(requestPermissions);
                    })
                    .subscribe(() -> {
                        BluetoothAPManager.getInstance().enableBluetooth(getActivity(), enableBluetooth);
                    }, throwable -> {
                    }));
        } catch (Exception e){

        }
    }

    /**
     * Shows the list and hides the panel, then forces a new scan so discovery restarts right away.
     */
    private void enable(){

        Log.d(TAG, "Bluetooth Ready");
        getActivity().runOnUiThread(() -> {
            if (binding.remotes != null) {
                binding.remotes.setVisibility(View.VISIBLE);
                binding.disabled.setVisibility(View.GONE);
                forceRefresh();
            }
        });
    }

    /**
     * Auto-trigger is disabled first, so later scan results fail the auto-trigger check. Only
     * remote.isAuthenticationRequired decides whether a passcode is asked; the mandatory setting
     * is just logged. For example, mandatory true with a remote that needs none goes straight to
     * onAuthenticated(true). Any exception reports an error to the parent and aborts the view
     * model.
     */
    private void onAuthenticate(Remote remote){
        try {
            Log.d(TAG, "Passcode Required: " + (AppData.getInstance().getRemoteScanPasscodeMandatory() || remote.isAuthenticationRequired()));

            LogHelper.log(AppData.getInstance().getMemberNumber(), 0, "RemoteAuthentication",
                    "Remote: " + remote.getRemoteTypeIdentifier() + " Preforming Authentication: Passcode Required - " + AppData.getInstance().getRemoteScanPasscodeMandatory() + " Remote Authentication Required: " + remote.isAuthenticationRequired());
            AutoTriggerState.disableAutoTrigger();

            AuthManager.debug("BleRemoteFragment", "onAuthenticate", "Passcode Required: " + (AppData.getInstance().getRemoteScanPasscodeMandatory() || remote.isAuthenticationRequired()));
            if (remote.isAuthenticationRequired()) {
                AuthHelper.launchAuthenticationProcess(this, new AuthHelper.AuthenticationCallbacks() {
                    @Override
                    public void onAuthenticationComplete(boolean authenticated) {
                        AuthManager.debug("BleRemoteFragment", "onAuthenticate", "COMPLETED: " + authenticated);
                        onAuthenticated(authenticated);
                    }

                    @Override
                    public void onAuthenticationError(Exception error) {
                        AuthManager.debug("BleRemoteFragment", "onAuthenticate", "Exception: " + error);
                        onAuthenticated(error);
                    }
                });
            } else {
                onAuthenticated(true);
            }
        } catch (Exception e){
            if(mParentViewModel != null) {
                mParentViewModel.onException(new Exception("Unable to Authenticate User"));
                mViewModel.abort();
            }
        }
    }
}
