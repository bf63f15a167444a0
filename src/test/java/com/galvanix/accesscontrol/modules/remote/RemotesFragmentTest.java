/*
 * Tests the Remotes tab, which MainActivity shows first. open() starts MainActivity and takes the
 * RemotesFragment from main_container, and module() reads the child fragments it places in its
 * containers. Contact fields on the server and granted permissions are set before open(), because
 * the tab is built from them. Scanner answers go back through receiveResult with a small JPEG
 * path, and Bluetooth uses the shadow LE scanner plus an AccessPoint that advertises once a scan
 * runs. Visible texts, dialog titles and the requests, trigger events and sign-ins recorded by the
 * server show the outcome of each action.
 */
package com.galvanix.accesscontrol.modules.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.bluetooth.BluetoothManager;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvanix.accesscontrol.MainActivity;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.ServerTest;
import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteController;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteStrategy;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteStrategyFactory;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteTriggerResult;
import com.galvanix.accesscontrol.modules.remote.remotes.auth.RemoteAuthFragment;
import com.galvanix.accesscontrol.modules.remote.remotes.ble.BleRemoteFragment;
import com.galvanix.accesscontrol.modules.remote.remotes.checkin.CheckInRemoteFragment;
import com.galvanix.accesscontrol.modules.remote.remotes.online.RemoteOnlineFragment;
import com.galvanix.openitemsdk.controls.OpenItemActionDialog;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.client.android.Intents;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import standin.AccessPoint;

/** The Remotes tab of MainActivity against the stand-in server, drawn as Launch draws it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemotesFragmentTest extends ServerTest {

    /**
     * The application context is used for permissions, files, preferences and system services
     * throughout.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();
    private MainActivity mActivity;
    private RemotesFragment mFragment;

    private void grant(String... permissions) {
        // The grant goes to the application's shadow, so it holds for every activity and fragment
        // in the test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Starts the app, whose first tab is Remotes, and waits for the screen. */
    private void open() {
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fragment may appear only after setup, so the container is polled until it holds a
        // RemotesFragment.
        await(() -> mActivity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof RemotesFragment);
        mFragment = (RemotesFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private Fragment module(int container) {
        // Returns null for a module that the configuration leaves out, as the barcode container is
        // when its visibility flag is false.
        return mFragment.getChildFragmentManager().findFragmentById(container);
    }

    private static List<String> texts(View view, List<String> into) {
        // Walks the tree depth first and collects the text of each shown TextView in order; the
        // list is returned so that callers can nest the call.
        if (view instanceof TextView && view.isShown()) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    private boolean shows(String text) {
        // Only the activity's own window is searched, and dialog fragments are read through
        // dialogTitle() instead.
        return texts(mActivity.getWindow().getDecorView(), new ArrayList<>()).contains(text);
    }

    private String dialogTitle() {
        // Returns the title of the first action dialog whose view exists, or null, so an await
        // keeps polling until the title matches.
        for (Fragment fragment : mActivity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OpenItemActionDialog && fragment.getView() != null) {
                return ((TextView) fragment.getView().findViewById(R.id.tvActionDialogTitle)).getText().toString();
            }
        }
        return null;
    }

    private List<String> onlineRows() {
        RecyclerView list = module(R.id.rl_online).getView().findViewById(R.id.rvOnlineRemotes);
        // Measuring and laying the list out on a 1000 by 4000 area makes it bind rows without a
        // real screen, so texts() can read them and view holders exist.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return texts(list, new ArrayList<>());
    }

    /** Taps a scan card, then answers the scanner with the code and, as zxing does, the path of the scan's picture. */
    private void scan(Fragment module, int card, String code) throws IOException {
        // A small JPEG is written to the cache so that the image path in the scanner answer points
        // to a real file, which the check-in sends as PhotoData.
        File picture = new File(mContext.getCacheDir(), "scan.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        module.getView().findViewById(card).performClick();
        // Tapping the card starts the scanner for result, and the answer is delivered to that same
        // intent.
        Intent scanner = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        shadowOf(mActivity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, code)
                .putExtra(Intents.Scan.RESULT_BARCODE_IMAGE_PATH, picture.getPath()));
    }

    @Test
    public void tabOpensWithTheConfiguredModules() throws Exception {
        // Turning the barcode flag off on the server before open() leaves the barcode container
        // empty.
        server.contactOf(RESIDENT_TOKEN).put("MobileAppRemoteBarcodeVisible", false);
        open();

        assertTrue(module(R.id.rl_online) instanceof RemoteOnlineFragment);
        assertTrue(module(R.id.rl_visitor_checkin) instanceof CheckInRemoteFragment);
        assertTrue(module(R.id.rl_admin_signin) instanceof RemoteAuthFragment);
        assertNull(module(R.id.rl_barcode));
        assertTrue(module(R.id.rl_ble) instanceof BleRemoteFragment);
        // The online list shows four rows in this order, and with the default configuration the
        // search box stays hidden.
        assertEquals(List.of("Main Gate Entry", "Main Gate Exit", "Service Gate", "Staff Clock In"), onlineRows());
        assertFalse(mFragment.etSearchRemotes.isShown());
        assertTrue(server.requests.stream().anyMatch(request -> request.startsWith("/Remotes/AccessContracts")));
    }

    @Test
    public void checkinScanTriggersAndShowsCheckinSuccessful() throws Exception {
        // Camera permission is granted first, so tapping a scan card starts the scanner that
        // scan() expects to find.
        grant(Manifest.permission.CAMERA);
        open();
        Thread.sleep(500); // the check-in card ignores taps in its first 500 ms

        scan(module(R.id.rl_visitor_checkin), R.id.cardCheckInScan, "100000000006.1");

        await(() -> "Checkin Successful".equals(dialogTitle()));
        // The check-in request must carry both the scanned remote ID and the picture's data.
        assertTrue(server.requests.stream().anyMatch(request -> request.startsWith("/Remotes/VisitorCheckin {")
                && request.contains("RemoteID=100000000006.1") && request.contains("PhotoData=")));
    }

    @Test
    public void onlineCheckpointTapOpensIt() throws Exception {
        open();
        // Called only for its layout, so that the holder at position 0 exists before it is tapped.
        onlineRows();
        RecyclerView list = module(R.id.rl_online).getView().findViewById(R.id.rvOnlineRemotes);

        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        await(() -> shows("Successful: Main Gate Entry"));
        // One tap sends one event, and its barcode is the first row's remote code.
        assertEquals(1, server.remote.events.size());
        assertEquals("100000000001.1", server.remote.events.get(0).getString("Barcode"));
    }

    @Test
    public void barcodeScanOfAnAccessPointTriggersIt() throws Exception {
        grant(Manifest.permission.CAMERA);
        open();

        scan(module(R.id.rl_barcode), R.id.cardBarcodeScan, "100000000001.2");

        await(() -> server.remote.events.size() == 1);
        // The scanned code belongs to the second online row, so the event names that checkpoint.
        assertEquals("Main Gate Exit", server.remote.events.get(0).getString("CheckpointName"));
        await(() -> shows("Successful: Main Gate Exit"));
    }

    @Test
    public void adminSignInAcceptsOnlyAnAuthCode() throws Exception {
        grant(Manifest.permission.CAMERA);
        open();
        Fragment signIn = module(R.id.rl_admin_signin);

        // A plain remote code is refused on the sign-in card with the exception text, while the
        // Auth-prefixed code that follows signs in.
        scan(signIn, R.id.cardBarcodeScan, "100000000001.1");
        await(() -> shows("Internal System Exception. Please try again."));
        scan(signIn, R.id.cardBarcodeScan, "Auth:ADM-4471-SILVEROAKS");

        await(() -> shows("Successful: Admin Sign In"));
        // The sign-in is recorded as a sign-in and not as a trigger event.
        assertEquals(1, server.remote.signIns.size());
        assertTrue(server.remote.events.isEmpty());
    }

    @Test
    public void locationFixShowsTheAccuracyAndMovesTheMap() throws Exception {
        // Installing a package under the Play Services name lets the map module be set up in this
        // test.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(mContext.getPackageManager()).installPackage(playServices);
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        open();
        AtomicReference<com.google.android.gms.maps.GoogleMap> map = new AtomicReference<>();
        ((SupportMapFragment) module(R.id.frame_map_container)).getMapAsync(map::set);
        await(() -> map.get() != null);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-26.1052);
        fix.setLongitude(28.0560);
        fix.setAccuracy(12.6f);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        // The fix's 12.6 m accuracy is shown rounded to 13 m.
        await(() -> mFragment.tvAccuracy.getText().toString().equals("Location accurate to 13 m."));
        CameraPosition camera = map.get().getCameraPosition();
        assertEquals(-26.1052, camera.target.latitude, 1e-9);
        assertEquals(28.0560, camera.target.longitude, 1e-9);
        assertEquals(15.97, camera.zoom, 0.01);
        // The camera is centred on the fix, and the map container is visible.
        assertTrue(mFragment.mMapContainer.isShown());
    }

    @Test
    public void searchBoxFiltersTheList() throws Exception {
        // With this client configuration key the search box is shown.
        server.contactOf(RESIDENT_TOKEN).put("ClientConfigKey", "IthembaProperty310");
        open();

        mFragment.etSearchRemotes.setText("Gate");

        // Filtering on Gate drops the one row without that word, leaving three of the four in
        // their original order.
        await(() -> onlineRows().equals(List.of("Main Gate Entry", "Main Gate Exit", "Service Gate")));
        assertTrue(mFragment.etSearchRemotes.isShown());
    }

    /**
     * Hidden rows stay as children of the list, so only titles that are shown count as rows.
     */
    private List<String> bleRows() {
        RecyclerView list = module(R.id.rl_ble).getView().findViewById(R.id.remotes);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.lblRemoteTitle);
            if (row.isShown()) {
                rows.add(((TextView) row).getText().toString());
            }
        }
        return rows;
    }

    /** Opens the tab with Bluetooth allowed, and advertises the access point once the scan runs. */
    private void openAndAdvertise(AccessPoint accessPoint) throws Exception {
        grant(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        open();
        // Shadow.extract reaches the scanner's shadow, whose active scans show when the tab has
        // started scanning.
        ShadowBluetoothLeScanner scanner = Shadow.extract(mContext.getSystemService(BluetoothManager.class).getAdapter().getBluetoothLeScanner());
        await(() -> !scanner.getActiveScans().isEmpty());
        // The access point advertises only after a scan is active, so the scan sees the
        // advertisement.
        accessPoint.advertise();
    }

    @Test
    public void hideOutOfRangeHidesInactiveRows() throws Exception {
        AccessPoint clubhouse = new AccessPoint(mContext, "OIAP0003", "C0:FF:EE:00:00:03", -60);
        openAndAdvertise(clubhouse);

        // With hiding out-of-range remotes on, only the advertised clubhouse door shows;
        // unchecking the box shows all three Bluetooth remotes.
        await(() -> bleRows().equals(List.of("Clubhouse Door")));
        mFragment.chkHideOOR.setChecked(false);

        await(() -> bleRows().size() == 3);
    }

    @Test
    public void rowHiddenOutOfRangeLeavesItsCardToTheNextRow() throws Exception {
        server.contactOf(RESIDENT_TOKEN).put("ShouldNotShowRemotesOutOfRange", true);
        // The same access point as the test above, now heard at the weaker signal of -90.
        AccessPoint clubhouse = new AccessPoint(mContext, "OIAP0003", "C0:FF:EE:00:00:03", -90);
        openAndAdvertise(clubhouse);
        RecyclerView list = module(R.id.rl_ble).getView().findViewById(R.id.remotes);
        // One row exists but its title is hidden, so no row shows.
        await(() -> list.getChildCount() == 1 && bleRows().isEmpty());

        mFragment.chkHideOOR.setChecked(false);

        // After unchecking, the shown titles are exactly the other two remotes.
        await(() -> bleRows().equals(List.of("Pedestrian Gate", "Pool Gate")));
    }

    @Test
    public void userManualDownloadsItsPdfOnceStorageIsAllowed() throws Exception {
        open();
        mFragment.btnManual.performClick();
        // The first tap only asks for storage permission; nothing is downloaded yet.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(mActivity).getLastRequestedPermission().requestedPermissions[0]);

        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Drains the activities started so far, including the permission request's, so that the
        // intent found below is the viewer's.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the permission request's activity
        }
        await(() -> true); // lets the button take taps again
        mFragment.btnManual.performClick();

        File manual = new File(mContext.getFilesDir(), "Documents/Remotes User Guide.pdf");
        AtomicReference<Intent> viewer = new AtomicReference<>();
        // updateAndGet keeps the first intent found across polls, because reading the next started
        // activity consumes it.
        await(() -> viewer.updateAndGet(intent -> intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals("application/pdf", viewer.get().getType());
        assertTrue(manual.length() > 0);
        // The manual is fetched once, and it is written under Documents in the files directory.
        assertEquals(1, server.requests.stream().filter(request -> request.startsWith("/Remotes/UserManual/")).count());
    }

    /** A Bluetooth remote asks for a recently verified device token. */
    private void expireTheDeviceToken() throws Exception {
        server.contactOf(RESIDENT_TOKEN).put("RemoteScanPasscodeMandatory", true);
        grant(Manifest.permission.CAMERA);
        open();
        // A verification timestamp of 1 ms after the epoch makes the stored device token look long
        // out of date.
        mContext.getSharedPreferences("OpenItemData", Context.MODE_PRIVATE).edit().putLong("ContactByDeviceTokenTimestamp", 1).apply();
    }

    @Test
    public void expiredDeviceTokenIsRefreshedThenTheRemoteRetried() throws Exception {
        expireTheDeviceToken();

        // The scanned code belongs to the Pedestrian Gate Bluetooth remote.
        scan(module(R.id.rl_barcode), R.id.cardBarcodeScan, "100000000002.1");

        await(() -> shows("Successful: Pedestrian Gate"));
        // the start's, the refresh's, then (after the Bluetooth attempts) the trigger online
        List<String> paths = server.requests.stream().map(request -> request.split(" ")[0])
                .filter(path -> !path.equals("/Remotes/AccessContracts")).collect(Collectors.toList());
        // Once the contracts calls are left out, the first two requests are the device-token
        // lookups of the start and of the refresh.
        assertEquals(List.of("/Contacts/GetContactByDeviceToken", "/Contacts/GetContactByDeviceToken"), paths.subList(0, 2));
        assertEquals(1, server.remote.events.size());
    }

    @Test
    public void refusedDeviceTokenRefreshOffersARestart() throws Exception {
        expireTheDeviceToken();
        // Removing the server's first contact makes the token refresh fail, so the remote must not
        // fire and the restart dialog is expected instead.
        server.contacts.remove(0);

        scan(module(R.id.rl_barcode), R.id.cardBarcodeScan, "100000000002.1");

        await(() -> "Unable to Acquire Access Token".equals(dialogTitle()));
        assertTrue(server.remote.events.isEmpty());
    }

    @Test
    public void pullToRefreshStopsItsSpinnerOnTheMainThread() throws Exception {
        open();
        // Reflection reads SwipeRefreshLayout's private listener, so the fragment's refresh can be
        // called directly, as a pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        mFragment.srlRemotes.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(mFragment.srlRemotes)).onRefresh();

        // After 2.5 s without the main looper running, the spinner must still show, which proves
        // it is stopped only through the main thread.
        Thread.sleep(2500); // the spinner's 2 s, the main thread idle
        assertTrue(mFragment.srlRemotes.isRefreshing());
        await(() -> !mFragment.srlRemotes.isRefreshing());
    }

    @Test
    public void leavingTheTabDuringATriggerEndsIt() throws Exception {
        grant(Manifest.permission.CAMERA);
        open();
        Thread.sleep(500); // the check-in card ignores taps in its first 500 ms
        // Holding the server's lock keeps the check-in in flight while the tab is left.
        synchronized (server) { // the server answers nothing meanwhile
            scan(module(R.id.rl_visitor_checkin), R.id.cardCheckInScan, "100000000006.1");
            await(() -> server.requests.stream().anyMatch(request -> request.startsWith("/Remotes/VisitorCheckin")));
            ((BottomNavigationView) mActivity.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_settings);
            // The fragment is detached once another tab is selected.
            await(() -> mFragment.getActivity() == null);
        }

        // The next trigger is not refused as concurrent, and the check-in's answer finds no screen.
        AtomicReference<Object> next = new AtomicReference<>();
        // A fresh online trigger for the first checkpoint is built through the factory, and either
        // its result or its error is stored.
        RemoteController.Trigger(mContext, new Remote.Builder("100000000001.1").build(RemoteStrategyFactory.getRemote(RemoteStrategy.RemoteType.Online)))
                .subscribe(next::set, next::set);
        await(() -> next.get() != null);
        // The arrived value is used as the failure message; a RemoteTriggerResult instead of an
        // error shows that the abandoned check-in no longer blocks new triggers.
        assertTrue(String.valueOf(next.get()), next.get() instanceof RemoteTriggerResult);
    }
}
