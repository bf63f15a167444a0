/*
 * Starts MainActivity under Robolectric and finds the Bluetooth child fragment inside
 * RemotesFragment. It drives that fragment with AccessPoint peers whose advertisements reach the
 * shadow BLE scanner. Assertions read the stored AccessContracts (active flag, MAC, last seen),
 * the RecyclerView cards and visible text, and the requests each AccessPoint received. @Before
 * grants permissions and sets a 3000 ms auto-trigger cooldown on the contact. Per-test setup such
 * as denied permissions or earlier scans must come before open(), because the activity starts
 * scanning as it comes up. @After tears the activity down so its scan stops.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.MainActivity;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.ServerTest;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.remote.RemotesFragment;
import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteController;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteStrategy.RemoteType;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteStrategyFactory;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.ble.BleWeakSignalException;
import com.galvanix.accesscontrol.modules.remote.remotes.ble.model.AutoTriggerState;
import com.galvanix.openitemsdk.helpers.communication.AccessContracts;
import com.garbezo.openitemcore.lib.coms.bluetooth.manager.BluetoothAPManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import io.realm.Realm;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.AccessPoint;

/** The Bluetooth remotes of MainActivity's Remotes tab, against stand-in access points and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BleRemoteFragmentTest extends ServerTest {

    private static final String CLUBHOUSE = "100000000003.1"; // OIAP0003, threshold -80
    private static final String PEDESTRIAN = "100000000002.1"; // OIAP0002, auto trigger at -65

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Set by open() and read by every helper below, so a helper is only valid after open().
     */
    private ActivityController<MainActivity> mController;
    private View mView;
    private RecyclerView mList;

    @Before
    public void allowBluetooth() throws Exception {
        shadowOf(mApp).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // The cooldown the auto-trigger test counts on, 3000 ms from its start time.
        server.contactOf(RESIDENT_TOKEN).put("RemoteAutoTriggerCooldown", 3000);
    }

    /** Starts the app, whose first tab is Remotes, and waits for its Bluetooth remotes. */
    private void open() {
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        // The child fragment and its view appear after setup() returns, so both are polled.
        await(() -> ble() != null && ble().getView() != null);
        mView = ble().getView();
        mList = mView.findViewById(R.id.remotes);
    }

    private Fragment ble() {
        Fragment screen = mController.get().getSupportFragmentManager().findFragmentById(R.id.main_container);
        // Returns null until the main container holds RemotesFragment, which keeps await polling.
        return screen instanceof RemotesFragment ? screen.getChildFragmentManager().findFragmentById(R.id.rl_ble) : null;
    }

    @After
    public void close() {
        if (mController != null) {
            // Null when a test has already destroyed the activity itself, so the teardown does not
            // run twice.
            mController.pause().stop().destroy();
        }
    }

    private boolean shows(String text) {
        return shows(mController.get().getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        // Only a shown TextView with exactly this text counts. ViewGroups are searched depth
        // first.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** One advertisement, once the fragment scans. */
    private static void advertise(AccessPoint accessPoint) {
        ShadowBluetoothLeScanner scanner = Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(BluetoothManager.class).getAdapter().getBluetoothLeScanner());
        // Waits for an active scan so the advertisement reaches the fragment's scan. Idling the
        // main looper then runs the callbacks it posts.
        await(() -> !scanner.getActiveScans().isEmpty());
        accessPoint.advertise();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AccessContracts contract(String barcode) {
        try (Realm realm = Realm.getDefaultInstance()) {
            // A new detached copy on each call, so await polls the current stored state and not a
            // snapshot.
            return realm.copyFromRealm(realm.where(AccessContracts.class).equalTo("Barcode", barcode).findFirst());
        }
    }

    private View card(String name) {
        for (int i = 0; i < mList.getChildCount(); i++) {
            View card = mList.getChildAt(i);
            // Searches only the cards the RecyclerView has laid out, and fails the test if the
            // name is missing.
            if (name.equals(((TextView) card.findViewById(R.id.lblRemoteTitle)).getText().toString())) {
                return card;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private String details(String name) {
        return ((TextView) card(name).findViewById(R.id.tvDetails)).getText().toString();
    }

    @Test
    public void scanMarksTheSeenCheckpointActiveAndTheListShowsIt() {
        AccessPoint accessPoint = new AccessPoint(mApp, "OIAP0003", "C0:FF:EE:00:00:03", -60);
        open();
        advertise(accessPoint);

        await(() -> contract(CLUBHOUSE).isActive());
        assertEquals("C0:FF:EE:00:00:03", contract(CLUBHOUSE).getMacAddress());
        // Details read signal/threshold, here -60 against Clubhouse's -80.
        await(() -> "-60/-80".equals(details("Clubhouse Door")));
        assertTrue(card("Clubhouse Door").hasOnClickListeners());
        // The Pedestrian Gate point never advertised, so it stays inactive.
        assertFalse(contract(PEDESTRIAN).isActive());
    }

    @Test
    public void aDeviceMarksOnlyTheCheckpointOfItsWholeName() {
        // "OIAP000" is a prefix of "OIAP0003". It advertises first, but only the exact name may
        // mark Clubhouse, with its own MAC.
        AccessPoint other = new AccessPoint(mApp, "OIAP000", "C0:FF:EE:00:00:09", -60);
        AccessPoint accessPoint = new AccessPoint(mApp, "OIAP0003", "C0:FF:EE:00:00:03", -60);
        open();
        advertise(other);
        advertise(accessPoint);

        await(() -> contract(CLUBHOUSE).isActive());
        assertEquals("C0:FF:EE:00:00:03", contract(CLUBHOUSE).getMacAddress());
        assertFalse(contract(PEDESTRIAN).isActive());

        // A device without a name marks nothing, and is answered.
        AtomicReference<Object> outcome = new AtomicReference<>();
        // The repository must finish or fail for a nameless device, because await waits for
        // either.
        RemoteBleModule.getRepository().EnableRemote(null, "C0:FF:EE:00:00:09", -60).subscribe(outcome::set, outcome::set);
        await(() -> outcome.get() != null);
    }

    @Test
    public void tapOpensTheCheckpointThroughItsAccessPoint() {
        AccessPoint accessPoint = new AccessPoint(mApp, "OIAP0003", "C0:FF:EE:00:00:03", -60);
        open();
        advertise(accessPoint);
        await(() -> "-60/-80".equals(details("Clubhouse Door")));

        card("Clubhouse Door").performClick();

        await(() -> shows("Successful: Clubhouse Door"));
        // The one request the access point received holds its name, fixed fields, the contact GUID
        // and a hash, separated by semicolons.
        assertEquals(List.of("OIAP0003;30001;1;" + AppData.getInstance().getContactGUID() + ";0000000000000000;7d793037a0760186"),
                accessPoint.requests);
        // The open went over Bluetooth only, so the server has no event.
        assertTrue(server.remote.events.isEmpty());
    }

    @Test
    public void weakSignalIsRefused() throws Exception {
        // -90 is weaker than Clubhouse's -80 threshold, so the card shows Out of Range.
        AccessPoint accessPoint = new AccessPoint(mApp, "OIAP0003", "C0:FF:EE:00:00:03", -90);
        open();
        advertise(accessPoint);
        await(() -> "Out of Range".equals(details("Clubhouse Door")));
        assertTrue(shows("Out of Range"));

        card("Clubhouse Door").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping a weak card brings no success message.
        assertFalse(shows("Successful: Clubhouse Door"));

        // A remote whose last reading was weak is refused before any connection.
        AtomicReference<Object> outcome = new AtomicReference<>();
        // Built from the stored contract, whose last reading is -90, so the trigger fails with
        // BleWeakSignalException before connecting.
        RemoteController.Trigger(mApp, new Remote.Builder(contract(CLUBHOUSE)).build(RemoteStrategyFactory.getRemote(RemoteType.Bluetooth)))
                .subscribe(outcome::set, outcome::set);
        await(() -> outcome.get() != null);
        assertTrue(String.valueOf(outcome.get()), outcome.get() instanceof BleWeakSignalException);
        assertTrue(accessPoint.requests.isEmpty());
    }

    @Test
    public void autoTriggerFiresOnceThenWaitsForItsCooldown() {
        // -60 is stronger than Pedestrian Gate's -65 auto-trigger level.
        AccessPoint accessPoint = new AccessPoint(mApp, "OIAP0002", "C0:FF:EE:00:00:02", -60);
        open();
        advertise(accessPoint);
        await(() -> contract(PEDESTRIAN).isActive());
        // A second advertisement once the checkpoint is active, and the auto trigger is expected
        // from it.
        advertise(accessPoint);
        await(() -> shows("Successful: Pedestrian Gate") && AutoTriggerState.isOnCooldown());
        assertEquals(1, accessPoint.requests.size());

        // The cooldown started by that trigger ends 3000 ms later, as set in @Before, so an
        // advertisement now must send nothing.
        long cooldownEnds = AppData.getInstance().getRemoteAutoTriggerCooldownStart() + 3000;
        advertise(accessPoint);
        assertEquals(1, accessPoint.requests.size());

        // Waits out the real-time cooldown, after which the next advertisement triggers again.
        await(() -> System.currentTimeMillis() > cooldownEnds);
        advertise(accessPoint);
        await(() -> accessPoint.requests.size() == 2);
    }

    @Test
    public void autoTriggerComesBackAfterAFailedTap() {
        // -70 is weaker than -65, so nothing fires on its own and the tap is the only trigger.
        AccessPoint accessPoint = new AccessPoint(mApp, "OIAP0002", "C0:FF:EE:00:00:02", -70);
        open();
        advertise(accessPoint);
        await(() -> "-70/-65".equals(details("Pedestrian Gate")));
        // Out of range, and the online failover finds no server: the tap fails after its attempts.
        accessPoint.setInRange(false);
        // Port 1 on localhost gives the online failover no server to reach.
        AppData.getInstance().setBaseUrl("http://127.0.0.1:1/");
        card("Pedestrian Gate").performClick();
        await(() -> mController.get().getSupportFragmentManager().getFragments().stream()
                .anyMatch(dialog -> dialog.getView() != null && shows(dialog.getView(), "Unknown server error.")), 30);

        AppData.getInstance().setBaseUrl(server.getBaseUrl());
        accessPoint.setInRange(true);
        // Back in range at -60 with the server restored.
        accessPoint.setRssi(-60);
        advertise(accessPoint);
        advertise(accessPoint);
        await(() -> shows("Successful: Pedestrian Gate"));
        // One request in all: the failed tap sent nothing to the peer, and this one came from the
        // auto trigger.
        assertEquals(1, accessPoint.requests.size());
    }

    @Test
    public void missingPermissionsAndBluetoothOffShowThePanelThatFixesThem() {
        // Denied before open(), so the fragment starts with its disabled panel showing.
        shadowOf(mApp).denyPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        open();
        View panel = mView.findViewById(R.id.disabled);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Enable Location Permissions", ((TextView) mView.findViewById(R.id.enable)).getText().toString());

        panel.performClick();
        MainActivity activity = mController.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION)));
        shadowOf(mApp).grantPermissions(request.requestedPermissions);
        // A new int[] is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // permission reads as granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        shadowOf(Looper.getMainLooper()).idle();

        // With permissions in place, the next step the panel asks for is turning Bluetooth on.
        Intent enable = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        // The adapter is enabled before RESULT_OK is delivered, so the fragment finds Bluetooth on
        // when it checks again.
        shadowOf(mApp.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        shadowOf(activity).receiveResult(enable, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, mList.getVisibility());
    }

    @Test
    public void throttledScanShowsARetryThatScansAgain() {
        // Kept only so a device exists. It is never advertised.
        new AccessPoint(mApp, "OIAP0003", "C0:FF:EE:00:00:03", -60);
        for (int i = 0; i < 5; i++) { // with the fragment's, six scans in 30 s: Android's limit is five
            // Each scan is started and then disposed at once, but still counts toward the limit on
            // scan starts.
            BluetoothAPManager.Discover(mApp, -1).subscribe(result -> { }, error -> { }).dispose();
        }
        open();
        shadowOf(Looper.getMainLooper()).idle();
        View throttled = mView.findViewById(R.id.throttled);
        assertEquals(View.VISIBLE, throttled.getVisibility());

        mView.findViewById(R.id.btnRefreshThrottled).performClick();
        // The retry hides the panel straight away. Idling runs the new scan, which is throttled
        // again, so the panel comes back.
        assertEquals(View.GONE, throttled.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, throttled.getVisibility());
    }

    @Test
    public void checkpointsNotSeenForFiveSecondsGoInactive() {
        AccessPoint accessPoint = new AccessPoint(mApp, "OIAP0003", "C0:FF:EE:00:00:03", -60);
        open();
        advertise(accessPoint);
        await(() -> contract(CLUBHOUSE).isActive());
        // The time the scan last saw Clubhouse, used as the base for the 5 s window.
        long seen = contract(CLUBHOUSE).getLastSeen();

        await(() -> System.currentTimeMillis() - seen > 5000);
        // Going inactive also takes the click listener off the card.
        await(() -> !contract(CLUBHOUSE).isActive() && !card("Clubhouse Door").hasOnClickListeners());
        assertFalse(card("Clubhouse Door").isEnabled());
        // At least 6000 ms have passed since the last sighting by the time the checkpoint is found
        // inactive.
        assertTrue(System.currentTimeMillis() - seen >= 6000);
    }

    @Test
    public void closingTheScreenStopsItsScan() {
        new AccessPoint(mApp, "OIAP0003", "C0:FF:EE:00:00:03", -60);
        open();
        ShadowBluetoothLeScanner scanner = Shadow.extract(mApp.getSystemService(BluetoothManager.class).getAdapter().getBluetoothLeScanner());
        await(() -> !scanner.getActiveScans().isEmpty());

        mController.pause().stop().destroy();
        // Set to null so close() does not destroy the activity a second time.
        mController = null;
        // Destroying the activity must end the scan that open() started.
        await(() -> scanner.getActiveScans().isEmpty());
    }
}
