/*
 * Runs the remotes screen, where the user opens access points through remote modules and sees
 * their own location on a map. At creation it subscribes to the shared RemotesViewModel: trigger
 * events go through RemoteController and end in a dialog, a snackbar or a recovery step, and
 * exception, authentication and permission events become messages or permission prompts. The view
 * builds a Google map or a Huawei map depending on the device. It also places each supported
 * remote module's child fragment into its slot and wires search, refresh and the hide switch to
 * the view model. Location updates and the location-provider receiver run only between onResume
 * and onPause, and a timer keeps the auto-trigger cooldown banner current.
 */
package com.galvanix.accesscontrol.modules.remote;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapView;
import com.huawei.hms.maps.MapsInitializer;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;
import com.galvanix.accesscontrol.AccessControlApplication;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.lib.bluetooth.exceptions.TimeoutException;
import com.galvanix.accesscontrol.lib.exceptions.AuthenticationException;
import com.galvanix.accesscontrol.lib.exceptions.DeviceTokenExpiryException;
import com.galvanix.accesscontrol.lib.exceptions.LocationServicesDisabledException;
import com.galvanix.accesscontrol.lib.exceptions.VersionException;
import com.galvanix.accesscontrol.lib.exceptions.WifiDisabledException;
import com.galvanix.accesscontrol.lib.location.FusedLocationProviderClient;
import com.galvanix.accesscontrol.lib.location.LocationCallback;
import com.galvanix.accesscontrol.lib.location.LocationRequest;
import com.galvanix.accesscontrol.lib.location.LocationServices;
import com.galvanix.accesscontrol.lib.ui.SearchBoxWidget;
import com.galvanix.accesscontrol.lib.ui.dialog.ActionDialog;
import com.galvanix.accesscontrol.lib.ui.dialog.ActionDialogButton;
import com.galvanix.accesscontrol.lib.ui.dialog.ProgressDialog;
import com.galvanix.accesscontrol.modules.ModuleFragment;
import com.galvanix.accesscontrol.modules.remote.adapters.RemoteModuleAdapter;
import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteController;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteStrategy;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteTriggerResult;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.RemoteConcurrencyException;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.ServerMessageException;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.ble.BleScanException;
import com.galvanix.accesscontrol.modules.remote.model.RemotesViewModel;
import com.galvanix.accesscontrol.modules.remote.remotes.auth.RemoteAuthModule;
import com.galvanix.accesscontrol.modules.remote.remotes.barcode.RemoteBarcodeModule;
import com.galvanix.accesscontrol.modules.remote.remotes.ble.RemoteBleModule;
import com.galvanix.accesscontrol.modules.remote.remotes.ble.model.AutoTriggerState;
import com.galvanix.accesscontrol.modules.remote.remotes.checkin.RemoteCheckinModule;
import com.galvanix.accesscontrol.modules.remote.remotes.checkin.exceptions.CheckinException;
import com.galvanix.accesscontrol.modules.remote.remotes.checkin.exceptions.DuplicateCheckinException;
import com.galvanix.accesscontrol.modules.remote.remotes.online.RemoteOnlineModule;
import com.galvanix.accesscontrol.utils.Event;
import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.controls.OpenItemActionButton;
import com.galvanix.openitemsdk.controls.OpenItemAlertDialog;
import com.galvanix.openitemsdk.controls.SwipeRefreshLayout;
import com.galvanix.openitemsdk.helpers.APIHelper;
import com.galvanix.openitemsdk.helpers.BuildHelper;
import com.galvanix.openitemsdk.helpers.DateHelper;
import com.galvanix.openitemsdk.helpers.DownloadHelper;
import com.galvanix.openitemsdk.helpers.ExceptionHelper;
import com.galvanix.openitemsdk.helpers.LogHelper;
import com.galvanix.openitemsdk.helpers.Logger;
import com.galvanix.accesscontrol.modules.inbox.lib.helpers.PermissionHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.UIHelper;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;
import com.galvanix.openitemsdk.helpers.location.LocationResult;
import com.galvanix.openitemsdk.utils.Crashlytics;
import com.garbezo.openitemcore.lib.utils.SnackbarHelper;
import com.garbezo.openitemcore.ui.ActionBanner;
import com.garbezo.openitemcore.ui.InfoBanner;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class RemotesFragment extends ModuleFragment implements OnMapReadyCallback, com.huawei.hms.maps.OnMapReadyCallback, LocationResult.LocationResultDelegate {
    public static final String TAG = "RemotesFragment";

    /**
     * Request code passed with the permissions that onViewCreated asks for when the view model
     * emits a permission request.
     */
    private static final int REQUEST_CODE_PERMISSION = 10002;
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 10001;
    /**
     * Cache of permission name to its last known grant state. It is created in onCreateView, so it
     * exists before onViewCreated's observer reads it. A permission stored as true is never
     * checked again, while a missing or false entry is checked afresh on each request.
     */
    private HashMap<String, Boolean> mPermissions;

    private View mView;
    @BindView(R.id.root)
    View vRoot;

    /**
     * Receives batches of fixes from fusedLocationClient. It is registered in onResume and removed
     * in onPause, so updates arrive only while the screen is in the foreground.
     */
    private LocationCallback mLocationCallback;

    /**
     * Built once in onCreate and reused on every registration in onResume.
     */
    private LocationRequest mLocationRequest;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Set only by the Huawei onMapReady. gotLocation draws the marker only after it is non-null,
     * so fixes that arrive before the map is ready move nothing.
     */
    private HuaweiMap hMap;

    /**
     * Google Specific
     */
    private SupportMapFragment mMapFragment;
    /**
     * Set by the Google onMapReady, and used there to follow the user's position.
     */
    private GoogleMap mMap;
    private Timer mRefresher;
    @BindView(R.id.remotes)
    public SwipeRefreshLayout srlRemotes;
    /**
     * Timer that re-runs showHideAutoTriggerCooldownBanner while a cooldown lasts. At most one
     * runs at a time: it is created only when null and is set back to null whenever it is
     * cancelled.
     */
    private Timer autoTriggerTicker;

    @BindView(R.id.access_points)
    public MaterialButton tvAccessPoints;

    @BindView(R.id.refresh)
    public TextView tvRefresh;
    @BindView(R.id.banner)
    LinearLayout lBanner;
    /**
     * HMS Specific
     */
    private final static String MAPVIEW_BUNDLE_KEY = "MapViewBundleKey";
    @BindView(R.id.mapView)
    public MapView mMapView;
    /**
     * Current position marker on the Huawei map. It is removed before a new one is added, so the
     * map shows one marker at a time.
     */
    private Marker mMarker;
    private Unbinder mUnbinder;
    /**
     * Holds the pull-to-refresh delay and the access-token refresh requests. It is created in
     * onCreate and disposed in onDestroy, which ends any of these still pending.
     */
    private CompositeDisposable mDisposables;
    private RemoteModuleAdapter mAdapter;
    @BindView(R.id.btnManual)
    Button btnManual;
    @BindView(R.id.et_search_remotes)
    SearchBoxWidget etSearchRemotes;
    @BindView(R.id.tv_accuracy)
    TextView tvAccuracy;
    private RemotesViewModel mViewModel;
    /**
     * One dialog reused for every trigger. _onTrigger sets its title and message before showing
     * it, and the doFinally step of the trigger chain dismisses it.
     */
    private ProgressDialog mTriggerDialog;
    /**
     * The trigger currently in flight. It is cleared in the chain's doFinally and disposed in
     * onDestroy if it has not finished yet.
     */
    Disposable trigger;

    @BindView(R.id.frame_map_container)
    FrameLayout mMapContainer;

    @BindView(R.id.chkHideOOR)
    Switch chkHideOOR;

    @BindView(R.id.lHideAccessPoints)
    ConstraintLayout lHideAccessPoints;

    private InfoBanner mAutoTriggerCooldownBanner;
    /**
     * Grey banner created in onCreateView with an empty text. It is shown when a trigger error
     * disables auto trigger, and its Ok button dismisses it.
     */
    private ActionBanner mAutoTriggerDisabled;
    @BindView(R.id.autoTriggerBanner)
    ConstraintLayout lAutoTriggerAnchor;

    @BindView(R.id.lAutoTriggerEnableDisable)
    ConstraintLayout lAutoTriggerEnableDisable;

    @BindView(R.id.tvAutoTriggerEnableDisable)
    TextView tvAutoTriggerEnableDisable;

    @BindView(R.id.swAutoTrigger)
    SwitchMaterial swAutoTrigger;

    @BindView(R.id.scanning)
    ConstraintLayout scanningBanner;

    @BindView(R.id.linearProgressIndicator)
    LinearProgressIndicator linearProgressIndicator;

    @BindView(R.id.tvCooldownTicker)
    TextView tvCooldownTicker;

    /**
     * Clears the stored auto-trigger state, then redraws the banners so the cooldown banner
     * disappears when the reset ends the cooldown.
     */
    @OnClick(R.id.resetAutoTrigger)
    public void onAutoTriggerReset() {
        LogHelper.log(AppData.getInstance().getMemberNumber(), 200, "onAutoTriggerReset Clicked", "onAutoTriggerReset", "onAutoTriggerReset Clicked");
        AutoTriggerState.reset();

        showHideAutoTriggerCooldownBanner();
    }


    @OnClick(R.id.refresh)
    public void onRefresh() {
        // The view model is created in onCreate only while the activity is alive, so a tap on
        // refresh before that does nothing.
        if (mViewModel != null) {
            mViewModel.refresh();
        }
    }

    @OnClick(R.id.btnManual)
    void onManual() {
        // Opens the remote user manual. A URL containing ".pdf" is downloaded as a file under a
        // readable name, and any other URL is handed to whichever app handles ACTION_VIEW. The
        // button is hidden in onCreateView when the setting is empty, but a null setting would
        // fail at contains().
        String mobileAppRemoteUserManual = AppData.getInstance().getMobileAppRemoteUserManual();

        if (mobileAppRemoteUserManual.contains(".pdf")) {
            String fileName;
            // A query-style link keeps the file name after its last "=". Otherwise the last path
            // segment is used. For example, ".../docs/User%20Manual.pdf" gives
            // "User%20Manual.pdf".
            if (mobileAppRemoteUserManual.contains("=")) {
                String[] rawFileName = mobileAppRemoteUserManual.split("=");
                fileName = rawFileName[rawFileName.length - 1];
            } else {
                String[] rawFileName = mobileAppRemoteUserManual.split("/");
                fileName = rawFileName[rawFileName.length - 1];
            }
            try {
                // Percent escapes are decoded, so "User%20Manual.pdf" becomes "User Manual.pdf".
                // If decoding fails, the encoded name is kept and only logged.
                fileName = URLDecoder.decode(fileName, "UTF-8");
            } catch (UnsupportedEncodingException uee) {
                Log.e(TAG, "Could not decode file URL.", uee);
            }

            // Any plus sign still in the name after decoding is shown as a space in the downloaded
            // file's name.
            String displayFileName = fileName.replace("+", " ");

            // The download starts only when storage write permission is already granted. Otherwise
            // the helper is given this fragment to ask for it, and the user has to tap the button
            // again after granting.
            if (PermissionHelper.isPermissionGrantedAndRequest(getContext(), this, WRITE_EXTERNAL_STORAGE)) {
                downloadFileFromURL(getContext(), mobileAppRemoteUserManual, displayFileName);
            }
        } else {
            // Non-PDF manuals open in an external viewer. A URL that no installed app can handle
            // would make startActivity throw here.
            Uri uri = Uri.parse(mobileAppRemoteUserManual);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    /**
     * Static, so it keeps the most recent download task after the fragment that started it has
     * gone. Each new download replaces the reference.
     */
    static DownloadHelper.PDFDownloadTask downloadTask;

    /**
     * Static, so it does not hold a fragment reference. It takes the context as an argument and
     * skips the download when the fragment is detached and getContext() returns null.
     */
    private static void downloadFileFromURL(Context context, String fileURL, String fileName) {
        if (context != null) {
            downloadTask = new DownloadHelper.PDFDownloadTask(context);
            downloadTask.execute(fileURL, fileName);
        }
    }

    /**
     * Posts a log entry to the contacts log endpoint under the given email, sending type, message
     * and StatusID as the body. The reply is only printed to the debug log.
     */
    private void log(String email, int statusId, String type, String message) {
        String url = OpenItemData.getInstance().getBaseUrl() + "/Contacts/Log/" + email;
        HashMap<String, Object> jsonObject = new HashMap<>();
        jsonObject.put("type", type);
        jsonObject.put("message", message);
        jsonObject.put("StatusID", statusId);
        HttpClientHelper.volleyPOST(url, jsonObject, result -> {
            /**
             *  Finished Logging
             */
            Log.d(TAG, "" + result.JSONObjectResult);
        });
    }

    /**
     * Entry point for the view model's trigger LiveData. Only events not yet marked handled reach
     * _onTrigger, and a null event is ignored.
     */
    private void onTrigger(Event<Remote> remoteEvent) {
        Log.d(TAG, "Attempt Trigger");
        if (remoteEvent != null && !remoteEvent.isHandled()) {
            _onTrigger(remoteEvent.getEvent());
        }
    }

    /**
     * Shows the progress dialog and runs the remote through RemoteController. Problems come back
     * in two ways: as an exception inside a successful RemoteTriggerResult, or as a stream error.
     * Each is mapped to its own dialog or snackbar, and both paths report to
     * mViewModel.onTriggerComplete. showAccessTokenExpiredDialog calls this again for the same
     * remote after refreshing the token.
     */
    private void _onTrigger(Remote remote) {
        if (remote != null) {
            if (!StringHelper.isNullOrEmpty(remote.getRemoteName())) {
                mTriggerDialog.setTitle(remote.getRemoteName());
            }

            // Auto-triggered remotes get a "Remote Auto Trigger - " prefix. Both forms end with
            // the remote type on a new line.
            String remoteMessage = remote.isAutoTriggerRemote() ? "Remote Auto Trigger - " + getResources().getString(R.string.ap_triggering_message) + "\n Remote Type: " + remote.getRemoteType() : getResources().getString(R.string.ap_triggering_message) + "\n Remote Type: " + remote.getRemoteType();


            mTriggerDialog.setMessage(remoteMessage);
            mTriggerDialog.show();

            // doFinally runs after success, error or disposal. It clears the trigger reference and
            // always dismisses the progress dialog, so the dialog never stays up after the attempt
            // ends.
            trigger = RemoteController.Trigger(getContext(), remote)
                    .doFinally(() -> {
                        Log.d("BleConnect", "QUEUE: Disconnect");
                        // By the time doFinally runs, the single has already terminated or been
                        // disposed, so this dispose call only makes sure the reference is dropped.
                        if (trigger != null && !trigger.isDisposed()) {
                            trigger.dispose();
                            trigger = null;
                            Log.d("BleConnect", "COMPLETE: Disconnect");
                        }
                        mTriggerDialog.dismiss();
                    })
                    .subscribeWith(new DisposableSingleObserver<RemoteTriggerResult>() {
                        @Override
                        public void onSuccess(RemoteTriggerResult result) {
                            Log.d("RemoteTrigger", "Remote Successfully Triggered");

                            showHideAutoTriggerCooldownBanner();
                            // A result without an exception counts as success. Visitor check-ins
                            // also get a confirmation dialog, and every success shows a snackbar
                            // with the remote's name.
                            if (result.getException() == null) {
                                if (result.getType() == RemoteStrategy.RemoteType.VisitorCheckin) {

                                    ActionDialog visitorCheckinDialog = new ActionDialog.Builder(getActivity()).setTitle("Checkin Successful").setDrawable(R.drawable.ic_outline_check_circle_48).setMessage("Visitor Checked In Successfully").setPrimaryAction(new ActionDialogButton(getResources().getString(android.R.string.ok), (fragment, v) -> {
                                        fragment.dismiss();
                                    })).create();
                                    visitorCheckinDialog.show();
                                }
                                if (vRoot != null) {
                                    SnackbarHelper.showSuccessSnackbar(vRoot, "Successful: " + remote.getRemoteName());
                                }
                            } else {
                                // Tested ahead of CheckinException, so a duplicate check-in always
                                // gets the info dialog rather than the error dialog, whatever the
                                // relation between the two types.
                                if (result.getException() instanceof DuplicateCheckinException) {
                                    ActionDialog checkinExceptionDialog = new ActionDialog.Builder(getActivity()).setTitle("Checkin Exception").setDrawable(R.drawable.ic_outline_info_48).setMessage(result.getException().getMessage() + "").setPrimaryAction(new ActionDialogButton(getResources().getString(android.R.string.ok), (fragment, v) -> {
                                        fragment.dismiss();
                                    })).create();
                                    checkinExceptionDialog.show();
                                } else if (result.getException() instanceof CheckinException) {
                                    ActionDialog checkinDialog = new ActionDialog.Builder(getActivity()).setTitle("Checkin Error").setDrawable(R.drawable.ic_error_outline_48).setMessage(result.getException().getMessage() + "").setPrimaryAction(new ActionDialogButton(getResources().getString(android.R.string.ok), (fragment, v) -> {
                                        fragment.dismiss();
                                    })).create();
                                    checkinDialog.show();
                                } else {
                                    // Any other exception carried in the result is logged with the
                                    // remote's transaction id, duration and stack trace before the
                                    // user is told.
                                    LogHelper.logWithDetails(remote.getTransactionID().toString(), 500, remote.getDuration(), "RemoteTrigger", "TriggerMode: " + remote.getRemoteTypeIdentifier(), remote.getStackTrace() + " \n Duration: " + remote.getDuration());
                                    Log.d(TAG, result.getException().toString());
                                    if (vRoot != null) {
                                        String message = result.getMessage();

                                        // A server or controller message is shown as a snackbar.
                                        // Without one, the exception's own message is shown in an
                                        // alert dialog instead.
                                        if (!StringHelper.isNullOrEmpty(message)) {
                                            SnackbarHelper.showExceptionSnackbar(vRoot, message);
                                        } else {
                                            message = result.getException().getMessage();
                                            OpenItemActionButton button = new OpenItemActionButton("OK", (fragment, v) -> {
                                                fragment.dismiss();
                                            });
                                            // The dialog hides its dismiss control and closes
                                            // itself after 5 seconds unless OK is tapped first.
                                            OpenItemAlertDialog dialog = new OpenItemAlertDialog.Builder(getActivity()).setTitle("Error")
                                                    .setDrawable(R.drawable.stop_sign)
                                                    .hideDimiss()
                                                    .setMessage(message)
                                                    .setCloseAfterSeconds(5)
                                                    .setPrimaryAction(button)
                                                    .create();
                                            dialog.show();
                                        }
                                    }
                                    Crashlytics.getInstance().log("Exception");
                                    Crashlytics.getInstance().recordException(result.getException());
                                }

                            }

                            // Every successful emission reports back to the view model, including
                            // results that carry an exception.
                            mViewModel.onTriggerComplete(result);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A stream error is wrapped in a result for the same remote, so the
                            // view model hears about it through onTriggerComplete just as it would
                            // for a success.
                            RemoteTriggerResult result = new RemoteTriggerResult.Builder(remote).setException(e).build();
                            mViewModel.onTriggerComplete(result);
                            LogHelper.logWithDetails(remote.getTransactionID().toString(), 500, remote.getDuration(), "RemoteTrigger", "TriggerMode: " + remote.getRemoteTypeIdentifier(), remote.getStackTrace() + " \n Duration: " + remote.getDuration() + " Exception: " + e.toString());
                            Log.d(TAG, "[RemoteTrigger] StackTrace: " + remote.getStackTrace() + " Exception: " + e.toString());


                            // An outdated app version turns auto trigger off, shows the disabled
                            // banner, and offers an update. The empty catch keeps a banner failure
                            // from stopping the update dialog.
                            if (e instanceof VersionException) {
                                AutoTriggerState.disableAutoTrigger();
                                try {
                                    mAutoTriggerDisabled.show();
                                } catch (Exception ex) {

                                }

                                ActionDialog versionDialog = new ActionDialog.Builder(getActivity()).setTitle(getResources().getString(R.string.app_update_available)).setMessage(getResources().getString(R.string.app_update_available_message)).setPrimaryAction(new ActionDialogButton(getResources().getString(R.string.update_string), (fragment, v) -> {

                                    String appPackageName = getActivity().getPackageName();
                                    try {
                                        // The market scheme opens the Play Store app. If no
                                        // activity can handle it, the web page for the same
                                        // package id is opened instead.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                    } catch (android.content.ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                    }
                                    fragment.dismiss();

                                })).setSecondaryAction(new ActionDialogButton(getResources().getString(R.string.cancel), (fragment, v) -> {

                                    fragment.dismiss();

                                })).create();
                                versionDialog.show();
                            } else if (e instanceof TimeoutException) {
                                // After a timeout the auto-trigger cooldown is reset, so a retry
                                // does not have to wait out the cooldown.
                                AppData.getInstance().resetRemoteAutoTriggerCooldown();
                                if (vRoot != null) {
                                    SnackbarHelper.showExceptionSnackbar(vRoot, "Timeout Exception. Please Try Again.");
                                }
                            } else if (e instanceof LocationServicesDisabledException) {
                                // With location services off, auto trigger is disabled and the
                                // dialog's primary button opens the system location settings.
                                AutoTriggerState.disableAutoTrigger();
                                try {
                                    mAutoTriggerDisabled.show();
                                } catch (Exception ex) {

                                }

                                String message = "Location Services Disabled. Please enable location services";
                                ActionDialog locationDialog = new ActionDialog.Builder(getActivity()).setTitle("Location Services").setMessage(message).setPrimaryAction(new ActionDialogButton("Enable Services", (fragment, v) -> {
                                    getContext().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                    fragment.dismiss();
                                })).setDrawable(R.drawable.ic_location).setSecondaryAction(new ActionDialogButton("Decline", (fragment, v) -> {
                                    fragment.dismiss();
                                })).create();
                                locationDialog.show();
                            } else if (e instanceof WifiDisabledException) {
                                // With Wi-Fi off, auto trigger is disabled and the failure is
                                // logged with the remote's type before the dialog asks the user to
                                // turn Wi-Fi on.
                                AutoTriggerState.disableAutoTrigger();
                                try {
                                    mAutoTriggerDisabled.show();
                                } catch (Exception ex) {

                                }

                                LogHelper.logWithDetails(remote.getTransactionID().toString(), 500, remote.getDuration(), remote.getRemoteTypeIdentifier().toString(), "WifiDisabledException: ", remote.getStackTrace() + " \n Duration: " + remote.getDuration() + " Exception: " + e.toString());
                                ActionDialog wifiDialog = new ActionDialog.Builder(getActivity()).setTitle("Enable Wifi").setMessage("Please enable Wifi for Remotes Functionality").setPrimaryAction(new ActionDialogButton("Enable Wifi", (fragment, v) -> {
                                    WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                    if (!wifiManager.isWifiEnabled()) {
                                        // From Android Q onward, apps cannot switch Wi-Fi on
                                        // themselves, so the settings screen is opened. On earlier
                                        // versions setWifiEnabled(true) is called directly.
                                        if (BuildHelper.getSDKVersion() >= Build.VERSION_CODES.Q) {
                                            startActivity(
                                                    new Intent(Settings.ACTION_WIFI_SETTINGS)
                                            );
                                        } else {
                                            Log.d(TAG, "Enable Wifi");
                                            wifiManager.setWifiEnabled(true);
                                        }
                                    }
                                    fragment.dismiss();
                                })).setDrawable(R.drawable.wifi_off).setSecondaryAction(new ActionDialogButton("Cancel", (fragment, v) -> {
                                    fragment.dismiss();
                                })).create();
                                wifiDialog.show();
                            } else if (e instanceof DeviceTokenExpiryException) {
                                // The message includes the stored device-token timestamp,
                                // formatted to milliseconds. showAccessTokenExpiredDialog then
                                // refreshes the token and retries the trigger.
                                String message = "Access Token Expired:\n To keep you safe we require the app to verify itself with the server: \n" + DateHelper.getDateTimeMillisecondFormatter().format(AppData.getInstance().getContactByDeviceTokenTimestamp()) + "\n\n.";
                                LogHelper.logWithDetails(remote.getTransactionID().toString(), 500, remote.getDuration(), remote.getRemoteTypeIdentifier().toString(), "DeviceTokenExpiryException", message + remote.getStackTrace() + " \n Duration: " + remote.getDuration() + " Exception: " + e.toString());

                                showAccessTokenExpiredDialog(remote, message);
                            } else if (e instanceof RemoteConcurrencyException) {
                                Log.d(TAG, "RemoteConcurrencyException: ");
                            } else {
                                // Any other error resets the cooldown and shows the exception's
                                // message. Appending "" turns a null message into the text "null"
                                // instead of passing null.
                                AppData.getInstance().resetRemoteAutoTriggerCooldown();
                                if (vRoot != null) {
                                    SnackbarHelper.showExceptionSnackbar(vRoot, e.getMessage() + "");
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Requests a fresh contact-by-device-token response. On success it stores a new timestamp and
     * re-runs _onTrigger for the same remote. On any failure, including the 10 second timeout, it
     * offers only an app restart. The message argument is not used in the body.
     */
    private void showAccessTokenExpiredDialog(Remote remote, String message) {
        String url = APIHelper.getBaseUrlWithPathString("/Contacts/GetContactByDeviceToken");
        HashMap<String, Object> jsonObject = new HashMap<>();

        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("Refreshing Access Token");
        progressDialog.setMessage("Please wait while we refresh your access token...");

        // The request is added to mDisposables, so destroying the fragment cancels it before any
        // dialog is shown on a dead activity.
        mDisposables.add(HttpClientHelper.volleyPOSTFormDataWithObservable(url, jsonObject)
                // The helper answers a refusal as a result with Error set: here it fails the refresh.
                .flatMap(result -> result.Error == null ? Single.just(result) : Single.<HttpResponseResult>error(result.Error))
                .doOnSubscribe(d -> progressDialog.show())
                .doAfterTerminate(() -> progressDialog.dismiss())
                .delay(500, TimeUnit.MILLISECONDS)
                .timeout(10000, TimeUnit.MILLISECONDS)
                // delay and timeout answer on a background thread; the dialogs need the main one.
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpResponseResult -> {
                    // The timestamp is stored before the retry, and the retry goes through
                    // _onTrigger again, so a second expiry would repeat this refresh.
                    AppData.getInstance().setContactByDeviceTokenTimestamp();
                    _onTrigger(remote);
                }, e -> {
                    ActionDialog dialog = new ActionDialog.Builder(getActivity()).setTitle("Unable to Acquire Access Token").setMessage("We were unable to acquire an access token. Please restart the app").setAllowDimissOnOutsideClick(false).setPrimaryAction(new ActionDialogButton("OK", (fragment, v) -> {
                        // The restart runs only while the activity is alive. A failure inside
                        // restartApp is swallowed, which leaves the dialog in place.
                        if (!UIHelper.isFinishingOrNull(getActivity())) {
                            if (getActivity().getApplication() != null) {
                                try {
                                    ((AccessControlApplication) getActivity().getApplication()).restartApp();
                                } catch (Exception ex) {

                                }
                            }
                        }
                    })).create();
                    dialog.show();
                }));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All view-model wiring happens here and only while the activity is live. If this is
        // skipped, mViewModel stays null and onCreateView's calls on it throw, which is caught
        // there.
        if (getActivity() != null && !getActivity().isFinishing()) {
            // The view model is scoped to the activity, so the remote module fragments that share
            // it see the same state.
            mViewModel = ViewModelProviders.of(getActivity()).get(RemotesViewModel.class);

            // A location event updates the application-wide location, and the accuracy label is
            // rounded to whole metres. For example, an accuracy of 12.6 shows as "13 m.".
            mViewModel.onLocationUpdate().observe(this, event -> {
                if (event != null && !event.isHandled()) {
                    Location location = event.getEvent();

                    if (location != null && isAdded()) {
                        AccessControlApplication.setLocation(location);
                        Activity activity = getActivity();
                        if (activity != null) {
                            // isAdded was checked just before this, so getString and tvAccuracy
                            // refer to a live fragment when the post is made.
                            activity.runOnUiThread(() -> tvAccuracy.setText(getString(R.string.location_accurate_message) + " " + Math.round(location.getAccuracy()) + " m."));
                        }
                    }
                }
            });

            // Maps view-model errors to one snackbar text. Authentication, scan and unknown errors
            // are also logged to the server, and unknown ones are sent to Crashlytics. A
            // BleScanException keeps the default "Bluetooth Scan Exception" text.
            mViewModel.onException().observe(this, event -> {
                Log.d("RemotesException", "Exception");
                if (event != null && !event.isHandled()) {
                    Throwable error = event.getEvent();
                    Log.d(TAG, error.toString() + "");

                    String message = "Bluetooth Scan Exception";

                    if (error instanceof AuthenticationException) {
                        LogHelper.log(AppData.getInstance().getMemberNumber(), 500, "RemoteException", "RemoteAuthException", error.getMessage() + "");
                        message = "Unable to Authenticate User";
                    } else if (error instanceof LocationServicesDisabledException) {
                        Log.d(TAG, "Location Services Disabled");
                        message = "Please Enable your location Services";
                    } else if (error instanceof ServerMessageException) {
                        message = error.getMessage();
                    } else if (error instanceof BleScanException) {
                        Log.d(TAG, "Bluetooth Scan Exception: " + error.toString());
                        LogHelper.log(AppData.getInstance().getMemberNumber(), 500, "Bluetooth Scan Exception", "BleScanException", error.getMessage() + "");
                    } else {
                        LogHelper.log(AppData.getInstance().getMemberNumber(), 500, "RemoteException", error.getClass().getName(), error.getMessage() + "");
                        Crashlytics.getInstance().recordException(error);
                        message = "Internal System Exception. Please try again.";
                    }
                    if (vRoot != null) {
                        SnackbarHelper.showExceptionSnackbar(vRoot, message);
                    }
                }
            });

            // Each fix in a batch goes to gotLocation for the Huawei marker and then to the view
            // model, which also stores it as the last known location.
            mLocationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(com.galvanix.accesscontrol.lib.location.LocationResult locationResult) {
                    if (locationResult == null) {
                        Log.d(TAG, "Null Location");
                        return;
                    }

                    for (Location location : locationResult.getLocations()) {
                        gotLocation(location);

                        if (mViewModel != null) {
                            mViewModel.onLocationUpdate(location);
                            mViewModel.mLastLocation = location;
                        }
                    }
                }
            };

            mDisposables = new CompositeDisposable();

            // Build the LocationRequest object
            mLocationRequest = LocationRequest.create(getContext());
            // Asks for high-accuracy fixes about every second, and accepts them as often as every
            // half second.
            mLocationRequest.setInterval(1000);
            mLocationRequest.setFastestInterval(500);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            fusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());

            // The dialog is built once here, with default texts that _onTrigger overwrites for
            // each remote.
            mTriggerDialog = new ProgressDialog(getActivity());
            mTriggerDialog.setTitle(getResources().getString(R.string.ap_triggering));
            mTriggerDialog.setMessage(getResources().getString(R.string.ap_triggering_message));

            // Observed with the fragment as lifecycle owner, so trigger events are delivered only
            // while the fragment is at least started.
            mViewModel.onTrigger().observe(this, event -> {
                this.onTrigger(event);
            });

            // An authentication failure is logged and shown. The banners are then redrawn, because
            // the auto-trigger state may have changed.
            mViewModel.onAuthenticationFailure().observe(this, event -> {
                if (event != null && !event.isHandled()) {
                    Exception exception = event.getEvent();

                    if (exception != null) {
                        Log.e("RemoteAuth", "Authentication Exception: " + exception.toString());
                        LogHelper.log(AppData.getInstance().getMemberNumber(), 500, "Remote Authentication Failure: " + exception.getMessage(), "RemoteAuthentication", exception.getMessage() + "");
                        if (vRoot != null) {
                            SnackbarHelper.showExceptionSnackbar(vRoot, "Unable to Authenticate User");
                        }

                        showHideAutoTriggerCooldownBanner();
                    }
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Observed with the view's lifecycle owner, so the observer is dropped and re-added when
        // the view is recreated.
        mViewModel.onPermissionRequest().observe(getViewLifecycleOwner(), event -> {
            if (event != null && !event.isHandled()) {
                String[] permissionRequest = event.getEvent();

                ArrayList<String> requestPermissionArray = new ArrayList<>();

                for (String permission : permissionRequest) {
                    Log.d(TAG, "(onPermissionRequest)" + permission + " " + mPermissions.get(permission));
                    // Only permissions that are not cached as granted are checked. Whatever is
                    // found is cached, and only the denied ones are collected for the system
                    // prompt.
                    if (mPermissions.get(permission) == null || !mPermissions.get(permission)) {
                        boolean hasPermission = hasPermissions(permission);

                        mPermissions.put(permission, hasPermission);
                        if (!hasPermission) {
                            requestPermissionArray.add(permission);
                        }
                    }
                }

                // toArray() returns Object[]. Arrays.copyOf converts it to the String[] that
                // requestPermissions needs, and nothing is requested when every permission is
                // already granted.
                Object[] requestPermissionObjects = requestPermissionArray.toArray();
                if (requestPermissionObjects != null && requestPermissionObjects.length != 0) {
                    String[] permissionStringArray = Arrays.copyOf(requestPermissionObjects, requestPermissionObjects.length, String[].class);
                    requestPermissions(permissionStringArray, REQUEST_CODE_PERMISSION);
                }
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        try {
            // ButterKnife binds every @BindView field to this view. Until then those fields are
            // null, which is why later code checks several of them.
            mView = inflater.inflate(R.layout.fragment_remotes, container, false);
            mUnbinder = ButterKnife.bind(this, mView);


            // A new cache is made on every view creation, so permission states are checked again
            // for each new view.
            mPermissions = new HashMap<>();

            // When a map should be shown, Google Play services takes priority: its map fragment
            // goes into the frame container. Huawei devices without those services use the MapView
            // instead.
            if (mViewModel.shouldShowMap(getContext())) {
                Log.d("HMSMaps", "Show Map");
                if (BuildHelper.isGooglePlayServicesSupported(getActivity())) {
                    if (mMapContainer != null) {
                        mMapContainer.setVisibility(View.VISIBLE);
                        mMapFragment = SupportMapFragment.newInstance();
                        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                        fragmentTransaction.add(R.id.frame_map_container, mMapFragment);
                        fragmentTransaction.commit();

                        mMapFragment.getMapAsync(this);
                    }
                } else if (BuildHelper.isHuaweiOSDevice(getContext())) {
                    // The views are looked up again here even though ButterKnife bound them just
                    // above.
                    mMapView = mView.findViewById(R.id.mapView);
                    mMapContainer = mView.findViewById(R.id.frame_map_container);

                    if (mMapContainer != null) {
                        Log.d("HMSMaps", "Hauwei Device");
                        mMapContainer.setVisibility(View.GONE);

                        if (mMapView != null) {
                            mMapView.setVisibility(View.VISIBLE);

                            Bundle mapViewBundle = null;
                            // Restores the map view's own saved state when the fragment is being
                            // recreated.
                            if (savedInstanceState != null) {
                                mapViewBundle = savedInstanceState.getBundle(MAPVIEW_BUNDLE_KEY);
                            }
                            // The Huawei SDK is initialized and given its API key before the
                            // MapView's onCreate, and getMapAsync comes last.
                            MapsInitializer.initialize(getActivity());
                            MapsInitializer.setApiKey(getString(R.string.hms_api_key));
                            mMapView.onCreate(mapViewBundle);

                            mMapView.getMapAsync(this);
                        }
                    }
                }
            } else {
                // When no map is wanted, both map views are hidden, but only if both were bound.
                if (mMapContainer != null && mMapView != null) {
                    mMapContainer.setVisibility(View.GONE);
                    mMapView.setVisibility(View.GONE);
                }
            }

            // The banner is attached to the root view with an empty text and a grey color. The
            // trigger error paths show it later.
            mAutoTriggerDisabled = ActionBanner.make(mView.findViewById(R.id.root), "", new ActionBanner.ActionButton("Ok", banner -> {
                banner.dismiss();
            }));
            mAutoTriggerDisabled.setBannerColor(getContext(), R.color.grey);

            // The manual button is shown only when a manual URL is configured, which keeps
            // onManual from running on an empty setting.
            if (!StringHelper.isNullOrEmpty(AppData.getInstance().getMobileAppRemoteUserManual())) {
                btnManual.setVisibility(View.VISIBLE);
            } else {
                btnManual.setVisibility(View.GONE);
            }

            etSearchRemotes.addTextChangedListener(onSearch);

            // A resource flag decides whether the accuracy label from the location observer is
            // visible.
            if (!(getContext().getResources().getBoolean(R.bool.remotes_show_location_accuracy))) {
                tvAccuracy.setVisibility(View.GONE);
            } else {
                tvAccuracy.setVisibility(View.VISIBLE);
            }

            // The search box appears only for this one client configuration key. Its text goes to
            // mViewModel.filter through onSearch.
            if ("IthembaProperty310".equalsIgnoreCase(AppData.getInstance().getClientConfigKey())) {
                /**
                 * Show Search
                 */
                etSearchRemotes.setVisibility(View.VISIBLE);
            } else {
                etSearchRemotes.setVisibility(View.GONE);
            }

            // Each remote module below puts its own fragment into its slot only when it reports
            // support for this context. replace() is used, so a recreated view does not stack a
            // second copy in the slot.
            RemoteBarcodeModule barcodeModule = new RemoteBarcodeModule();
            if (barcodeModule.isSupported(getContext())) {
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.rl_barcode, barcodeModule.getFragment());
                fragmentTransaction.commit();
            }

            // BLE support also shows the refresh control and the banner, and the banner shows the
            // module's remote count.
            RemoteBleModule bleModule = new RemoteBleModule();
            Log.d(TAG, "Ble Remotes: " + bleModule.getRemotes());
            if (bleModule.isSupported(getContext())) {
                tvRefresh.setVisibility(View.VISIBLE);
                if (lBanner != null) {
                    lBanner.setVisibility(View.VISIBLE);
                }
                if (tvAccessPoints != null) {
                    tvAccessPoints.setText(bleModule.getRemotes() + "");
                }
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.rl_ble, bleModule.getFragment());
                fragmentTransaction.commit();
            } else {
                if (lBanner != null) {
                    lBanner.setVisibility(View.GONE);
                }
            }

            // The online module also shows the refresh control. The BLE block may already have
            // shown it.
            RemoteOnlineModule onlineModule = new RemoteOnlineModule();
            if (onlineModule.isSupported(getContext())) {
                tvRefresh.setVisibility(View.VISIBLE);
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.rl_online, onlineModule.getFragment());
                fragmentTransaction.commit();
            }

            RemoteCheckinModule checkinModule = new RemoteCheckinModule();
            if (checkinModule.isSupported(getContext())) {
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.rl_visitor_checkin, checkinModule.getFragment());
                fragmentTransaction.commit();
            }

            RemoteAuthModule authModule = new RemoteAuthModule();
            if (authModule.isSupported(getContext())) {
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.rl_admin_signin, authModule.getFragment());
                fragmentTransaction.commit();
            }

            // The spinner is turned off after a fixed 2 seconds, however long the view model's
            // refresh takes.
            srlRemotes.setOnRefreshListener(() -> {
                mViewModel.refresh();
                mDisposables.add(Completable.complete().delay(2000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
                    srlRemotes.setRefreshing(false);
                }));
            });

            // Asking through the view model sends the request back through the onPermissionRequest
            // observer in onViewCreated.
            if (mViewModel.shouldShowMap(getContext())) {
                mViewModel.requestPermission(ACCESS_FINE_LOCATION);
            }

            // The listener is attached first, so setChecked(true) reaches the view model whenever
            // it changes the switch's state.
            chkHideOOR.setOnCheckedChangeListener((buttonView, isChecked) -> {
                mViewModel.hide(isChecked);
            });
            chkHideOOR.setChecked(true);


            // With Bluetooth proximity on, the out-of-range switch is locked and its row hidden.
            // It stays checked from the line above.
            if (AppData.getInstance().getMobileAppRemoteBTProximity()) {
                chkHideOOR.setEnabled(false);
                lHideAccessPoints.setVisibility(View.GONE);
            } else {
                lHideAccessPoints.setVisibility(View.VISIBLE);
            }

            // When fine location is already granted, getMapAsync is asked again. The outer check
            // on mMapFragment means this runs only for the Google map.
            if (mMapFragment != null && mViewModel.shouldShowMap(getContext())) {
                if (!UIHelper.isFinishingOrNull(getActivity())) {
                    if (hasPermissions(getActivity())) {
                        if (BuildHelper.isGooglePlayServicesSupported(getActivity())) {
                            if (mMapFragment != null) {
                                mMapFragment.getMapAsync(this);
                            }
                        } else if (BuildHelper.isHuaweiOSDevice(getContext())) {
                            if (mMapView != null) {
                                mMapView.getMapAsync(this);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while building the view is passed to the shared handler. Whatever mView
            // holds is still returned.
            ExceptionHelper.handleException(getContext(), e);
        }
        return mView;
    }

    /**
     * Returns true when either the GPS or the network provider is enabled. A provider whose check
     * throws counts as disabled, and a null context gives false.
     */
    private boolean isLocationActive(Context context) {
        boolean isActive = false;
        if (context != null) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled  = false;
            boolean networkEnabled  = false;
            try {
                gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch(Exception ex) {}
            try {
                networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch(Exception ex) {}

            if (gpsEnabled || networkEnabled) {
                isActive = true;
            }
        }
        return isActive;
    }

    /**
     * Shows the map for the device's map service only when maps are wanted, fine location is
     * granted, and a location provider is on. Otherwise both map views are hidden. It is called
     * from onResume and whenever the providers change.
     */
    private void showHideMap() {
        if (mViewModel.shouldShowMap(getContext()) && hasPermissions(getActivity()) && isLocationActive(getContext())) {
            if (BuildHelper.isGooglePlayServicesSupported(getActivity())) {
                // Visibility changes only when both map views were bound. Otherwise the views are
                // left as they are.
                if (mMapContainer != null && mMapView != null) {
                    mMapContainer.setVisibility(View.VISIBLE);
                    mMapView.setVisibility(View.GONE);
                }
            } else if (BuildHelper.isHuaweiOSDevice(getContext())) {
                if (mMapContainer != null && mMapView != null) {
                    mMapContainer.setVisibility(View.GONE);
                    mMapView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (mMapContainer != null && mMapView != null) {
                mMapContainer.setVisibility(View.GONE);
                mMapView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The view is unbound here rather than in onDestroyView, so the bound fields stay set
        // while the fragment exists.
        super.onDestroy();

        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }

        // Disposing cancels the pending refresh delay and any token refresh. The field is then
        // cleared, so later additions would fail rather than be ignored.
        if (mDisposables != null && !mDisposables.isDisposed()) {
            mDisposables.dispose();
            mDisposables = null;
        }

        // A trigger still running ends with the screen: its outcome has nowhere to show.
        if (trigger != null && !trigger.isDisposed()) {
            // A trigger still running ends with the screen. Its doFinally then dismisses the
            // progress dialog.
            trigger.dispose();
        }
    }

    /**
     * Checks only ACCESS_FINE_LOCATION. A null or finishing activity counts as not granted.
     */
    public static boolean hasPermissions(Activity activity) {
        Log.d(TAG, "hasPermissions");
        if (activity != null) {
            if (!activity.isFinishing()) {
                return (ContextCompat.checkSelfPermission(activity, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
            }
        }
        return false;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The my-location layer and camera follow are turned on only when maps are wanted and fine
        // location is granted. setMyLocationEnabled requires that permission.
        mMap = googleMap;
        if (mViewModel.shouldShowMap(getContext()) && hasPermissions(getActivity())) {
            mMap.setMyLocationEnabled(true);
            try {
                mMap.setOnMyLocationChangeListener(location -> {
                    if (location != null) {
                        // zoom to current position:
                        CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
                        // Zoom goes down as accuracy gets worse. Accuracy 100 gives
                        // (100-1000)/-900*10+5 = 15, accuracy 1000 gives 5, and accuracy 10 gives
                        // 16.
                        float zoomValue = (location.getAccuracy() - 1000) / -900 * 10 + 5;
                        CameraUpdate zoom = CameraUpdateFactory.zoomTo(zoomValue);

                        mMap.moveCamera(center);
                        mMap.animateCamera(zoom);
                    }
                });
            } catch (Exception e) {
                Logger.e(TAG, "setOnMyLocationChangeListener", e, true);
            }
        }
    }

    /**
     * Listens for location providers being switched on or off and updates map visibility each
     * time. It is registered in onResume and unregistered in onPause.
     */
    private BroadcastReceiver mGpsSwitchStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Location Services Changed");
            showHideMap();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The Huawei MapView needs the lifecycle forwarded to it. Only resume and pause are
            // forwarded here.
            if (BuildHelper.isHuaweiOSDevice(getContext())) {
                if (mMapView != null) {
                    mMapView.onResume();
                }
            }
        } catch (Exception e) {
            ExceptionHelper.handleException(getContext(), e);
        }

        try {
            // Location updates and the provider receiver are registered here and removed in
            // onPause. An exception here is only recorded, so the rest of the block is skipped.
            registerLocationReceiver();
            getActivity().registerReceiver(mGpsSwitchStateReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
            showHideMap();

            showHideAutoTriggerCooldownBanner();
        } catch (Exception e) {
            Crashlytics.getInstance().recordException(e);
        }

    }

    /**
     * May be called from the ticker's timer thread, so the UI work is posted to the main thread.
     * Returns early when the activity is gone, ending the ticker.
     */
    final void showHideAutoTriggerCooldownBanner() {
        // When the activity is gone, any ticker is cancelled and nothing is drawn, which ends the
        // ticker after the screen closes.
        if (UIHelper.isFinishingOrNull(getActivity()) || getActivity().isDestroyed()) {
            if (autoTriggerTicker != null) {
                autoTriggerTicker.cancel();
                autoTriggerTicker = null;
            }
            return;
        }

        getActivity().runOnUiThread(() -> {
            try {
                // The cooldown banner is shown only while a cooldown is running and the
                // auto-trigger switch is on. It hides the enable and disable row.
                if (lAutoTriggerAnchor != null && AppData.getInstance().isOnAutoTriggerCooldown() && AppData.getInstance().getAutoTriggerSwitch()) {
                    // The ticker runs every second, starting at once, but it calls back only after
                    // the cooldown has ended. That call takes the else branch, which hides the
                    // banner and cancels the ticker.
                    if (autoTriggerTicker == null) {
                        autoTriggerTicker = new Timer();
                        // Re-evaluate the banner once per second until the cooldown ends
                        autoTriggerTicker.scheduleAtFixedRate(new TimerTask() {
                            @Override
                            public void run() {
                                // This runs on the timer thread. That is safe here because the
                                // method posts its UI work to the main thread.
                                if (!AppData.getInstance().isOnAutoTriggerCooldown()) {
                                    showHideAutoTriggerCooldownBanner();
                                }
                            }
                        }, 0, 1000);
                    }

                    if (lAutoTriggerAnchor != null) {
                        lAutoTriggerAnchor.setVisibility(View.VISIBLE);
                    }

                    if (lAutoTriggerEnableDisable != null) {
                        lAutoTriggerEnableDisable.setVisibility(View.GONE);
                    }
                } else {
                    if (lAutoTriggerAnchor != null) {
                        lAutoTriggerAnchor.setVisibility(View.GONE);
                    }

                    // With auto triggers available, the enable and disable row replaces the
                    // scanning indicator. Without them, the scanning banner and progress bar are
                    // shown.
                    if (mViewModel.hasAutoTriggers()) {
                        if (lAutoTriggerEnableDisable != null) {
                            lAutoTriggerEnableDisable.setVisibility(View.VISIBLE);
                        }
                        if (scanningBanner != null) {
                            scanningBanner.setVisibility(View.GONE);
                        }
                        if (linearProgressIndicator != null) {
                            linearProgressIndicator.setVisibility(View.GONE);
                        }

                        // The switch is set to match the stored state before the listener is
                        // attached. Each listener reacts only to the opposite change, then redraws
                        // the banners, which attaches the listener for the new state.
                        if (AppData.getInstance().getAutoTriggerSwitch()) {
                            if (tvAutoTriggerEnableDisable != null) {
                                tvAutoTriggerEnableDisable.setText("Auto Trigger Enabled");
                            }
                            if (swAutoTrigger != null) {
                                swAutoTrigger.setChecked(true);
                            }

                            if (swAutoTrigger != null) {
                                swAutoTrigger.setOnCheckedChangeListener((compoundButton, b) -> {
                                    if (!b) {
                                        AppData.getInstance().setAutoTriggerSwitch(false);
                                        showHideAutoTriggerCooldownBanner();
                                    }
                                });
                            }
                        } else {
                            if (tvAutoTriggerEnableDisable != null) {
                                tvAutoTriggerEnableDisable.setText("Auto Trigger Disabled");
                            }

                            if (swAutoTrigger != null) {
                                swAutoTrigger.setChecked(false);
                            }

                            if (swAutoTrigger != null) {
                                // Turning auto trigger back on also resets its stored state, so it
                                // starts without any earlier cooldown.
                                swAutoTrigger.setOnCheckedChangeListener((compoundButton, b) -> {
                                    if (b) {
                                        AppData.getInstance().setAutoTriggerSwitch(true);
                                        AutoTriggerState.reset();
                                        showHideAutoTriggerCooldownBanner();
                                    }
                                });
                            }
                        }
                    } else {
                        if (lAutoTriggerEnableDisable != null) {
                            lAutoTriggerEnableDisable.setVisibility(View.GONE);
                        }
                        if (scanningBanner != null) {
                            scanningBanner.setVisibility(View.VISIBLE);
                        }
                        if (linearProgressIndicator != null) {
                            linearProgressIndicator.setVisibility(View.VISIBLE);
                        }
                    }

                    // Reached whenever the cooldown is not active, so a ticker left over from an
                    // earlier cooldown is always stopped here.
                    if (autoTriggerTicker != null) {
                        autoTriggerTicker.cancel();
                        autoTriggerTicker = null;
                    }
                }
            } catch (Exception e) {
                Crashlytics.getInstance().recordException(e);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause undoes what onResume set up. If unregistering the receiver throws, location
        // updates are not removed in this call.
        try {
            if (BuildHelper.isHuaweiOSDevice(getContext())) {
                if (mMapView != null) {
                    mMapView.onPause();
                }
            }
            getActivity().unregisterReceiver(mGpsSwitchStateReceiver);
            deregisterLocationReceiver();
        } catch (Exception e) {
            ExceptionHelper.handleException(getContext(), e);
        }
    }

    private void registerLocationReceiver() {
        // Fixes are delivered on the main looper, so the callback can touch views directly.
        fusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.getMainLooper());
    }

    private void deregisterLocationReceiver() {
        fusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    /**
     * Sends each finished text change to the view model's filter. Errors are logged and sent to
     * Crashlytics rather than crashing the screen.
     */
    private TextWatcher onSearch = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                if (mViewModel != null) {
                    mViewModel.filter(s.toString());
                }
            } catch (Exception e) {
                Log.e(TAG, "Remotes Exception in afterTextChanged: " + e.toString());
                Crashlytics.getInstance().recordException(e);
            }
        }
    };

    /**
     * Checks any single permission against the current activity, and returns false when the
     * fragment is detached.
     */
    private boolean hasPermissions(String permission) {
        return getActivity() != null && (ActivityCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onMapReady(HuaweiMap hMap) {
        Log.d(TAG, "[onMapReady] Hauwei Map Ready");
        // Stores the map so that the next location fix from gotLocation can draw on it.
        this.hMap = hMap;
    }

    @Override
    public void gotLocation(Location location) {
        // The application-wide location is updated even when the Huawei map cannot draw. That
        // happens while the map is not ready, the fragment is detached, or the fix is null.
        AccessControlApplication.setLocation(location);

        if (location != null && isAdded() && hMap != null) {
            // The previous marker is removed so the map shows only the latest fix.
            if (mMarker != null) {
                mMarker.remove();
            }

            mMarker = hMap.addMarker(new MarkerOptions().position(new com.huawei.hms.maps.model.LatLng(location.getLatitude(), location.getLongitude())));

            // The camera is moved without animation to the fix at zoom 17, on every update.
            hMap.moveCamera(com.huawei.hms.maps.CameraUpdateFactory.newLatLngZoom(new com.huawei.hms.maps.model.LatLng(location.getLatitude(), location.getLongitude()), 17));
        }
    }
}
