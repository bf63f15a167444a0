package com.galvanix.accesscontrol.modules.remote.remotes.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.ServerTest;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteController;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteStrategy.RemoteType;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteStrategyFactory;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteTriggerResult;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.ble.BleWeakSignalException;
import com.galvanix.accesscontrol.modules.remote.lib.repositories.AccessContractsRepository;
import com.galvanix.accesscontrol.modules.remote.lib.triggers.BleRemoteStrategy;
import com.galvanix.accesscontrol.modules.remote.model.RemotesViewModel;
import com.galvanix.accesscontrol.repositories.AppRepository;
import com.galvanix.openitemsdk.helpers.communication.AccessContracts;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import io.realm.Realm;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import standin.AccessPoint;

/**
 * BleRemoteFragment in a plain activity, against stand-in access points; the test runs the
 * triggers that the fragment hands to the Remotes screen, as that screen does.
 */
@RunWith(RobolectricTestRunner.class)
public class BleRemoteFragmentTest extends ServerTest {

    private static final String CLUBHOUSE = "100000000003.1"; // OIAP0003, threshold -80
    private static final String PEDESTRIAN = "100000000002.1"; // OIAP0002, auto trigger at -65

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final List<Object> mOutcomes = new CopyOnWriteArrayList<>();
    private final List<Remote> mTriggered = new CopyOnWriteArrayList<>();
    private ActivityController<FragmentActivity> mController;
    private RecyclerView mList;

    @Before
    public void fetchConfigurationAndCheckpoints() {
        shadowOf(mApp).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        AtomicReference<Object> done = new AtomicReference<>();
        AppRepository.getContactByDeviceToken().subscribe(result -> {
            AppData.getInstance().parse(result.JSONObjectResult.put("RemoteAutoTriggerCooldown", 3000));
            AccessContractsRepository.RequestAccessContracts().subscribe(done::set);
        });
        await(() -> done.get() != null);
    }

    /** Shows the fragment; each trigger it asks for runs through RemoteController, as RemotesFragment runs it. */
    private void show() {
        mController = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = mController.get();
        RemotesViewModel screen = ViewModelProviders.of(activity).get(RemotesViewModel.class);
        screen.onTrigger().observeForever(event -> {
            Remote remote = event.getEvent();
            mTriggered.add(remote);
            RemoteController.Trigger(activity, remote).subscribe(result -> {
                mOutcomes.add(result);
                screen.onTriggerComplete(result);
            }, mOutcomes::add);
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BleRemoteFragment()).commitNow();
        mList = activity.findViewById(R.id.remotes);
    }

    @After
    public void close() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
    }

    /** One advertisement, once the fragment scans. */
    private static void advertise(AccessPoint accessPoint) {
        ShadowBluetoothLeScanner scanner = Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(BluetoothManager.class).getAdapter().getBluetoothLeScanner());
        await(() -> !scanner.getActiveScans().isEmpty());
        accessPoint.advertise();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AccessContracts contract(String barcode) {
        try (Realm realm = Realm.getDefaultInstance()) {
            return realm.copyFromRealm(realm.where(AccessContracts.class).equalTo("Barcode", barcode).findFirst());
        }
    }

    private View card(String name) {
        for (int i = 0; i < mList.getChildCount(); i++) {
            View card = mList.getChildAt(i);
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
        show();
        advertise(new AccessPoint(mApp, "OIAP0003", "C0:FF:EE:00:00:03", -60));

        await(() -> contract(CLUBHOUSE).isActive());
        assertEquals("C0:FF:EE:00:00:03", contract(CLUBHOUSE).getMacAddress());
        await(() -> "-60/-80".equals(details("Clubhouse Door")));
        assertTrue(card("Clubhouse Door").hasOnClickListeners());
        assertFalse(contract(PEDESTRIAN).isActive());
    }

    @Test
    public void tapTriggersTheCheckpointThroughItsAccessPoint() {
        AccessPoint accessPoint = new AccessPoint(mApp, "OIAP0003", "C0:FF:EE:00:00:03", -60);
        show();
        advertise(accessPoint);
        await(() -> "-60/-80".equals(details("Clubhouse Door")));

        card("Clubhouse Door").performClick();
        await(() -> !mOutcomes.isEmpty());

        assertNull(((RemoteTriggerResult) mOutcomes.get(0)).getException());
        assertEquals("OIAP0003;30001;1;" + AppData.getInstance().getContactGUID() + ";0000000000000000;7d793037a0760186",
                accessPoint.requests.get(0));
        Remote remote = mTriggered.get(0);
        assertEquals(accessPoint.answers.get(0), remote.getExtra(BleRemoteStrategy.PARAM_KEY_BT_PROXIMITY));
        assertEquals(-60, remote.getExtra(BleRemoteStrategy.PARAM_KEY_BT_SIGNAL));
        assertTrue(server.remote.events.isEmpty());
    }

    @Test
    public void weakSignalIsRefused() throws Exception {
        AccessPoint accessPoint = new AccessPoint(mApp, "OIAP0003", "C0:FF:EE:00:00:03", -90);
        show();
        advertise(accessPoint);
        await(() -> "Out of Range".equals(details("Clubhouse Door")));

        card("Clubhouse Door").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mTriggered.isEmpty());

        // A remote whose last reading was weak is refused before any connection.
        AtomicReference<Object> outcome = new AtomicReference<>();
        RemoteController.Trigger(mApp, new Remote.Builder(contract(CLUBHOUSE)).build(RemoteStrategyFactory.getRemote(RemoteType.Bluetooth)))
                .subscribe(outcome::set, outcome::set);
        await(() -> outcome.get() != null);
        assertTrue(String.valueOf(outcome.get()), outcome.get() instanceof BleWeakSignalException);
        assertTrue(accessPoint.requests.isEmpty());
    }

    @Test
    public void autoTriggerFiresOnceThenWaitsForItsCooldown() {
        AccessPoint accessPoint = new AccessPoint(mApp, "OIAP0002", "C0:FF:EE:00:00:02", -60);
        show();
        advertise(accessPoint);
        await(() -> contract(PEDESTRIAN).isActive());
        advertise(accessPoint);
        await(() -> mOutcomes.size() == 1);
        assertTrue(mTriggered.get(0).isAutoTriggerRemote());
        assertNull(((RemoteTriggerResult) mOutcomes.get(0)).getException());

        long cooldownEnds = AppData.getInstance().getRemoteAutoTriggerCooldownStart() + 3000;
        advertise(accessPoint);
        assertEquals(1, accessPoint.requests.size());

        await(() -> System.currentTimeMillis() > cooldownEnds);
        advertise(accessPoint);
        await(() -> mOutcomes.size() == 2);
        assertEquals(2, accessPoint.requests.size());
    }

    @Test
    public void checkpointsNotSeenForFiveSecondsGoInactive() {
        show();
        advertise(new AccessPoint(mApp, "OIAP0003", "C0:FF:EE:00:00:03", -60));
        await(() -> contract(CLUBHOUSE).isActive());
        long seen = contract(CLUBHOUSE).getLastSeen();

        await(() -> System.currentTimeMillis() - seen > 5000);
        await(() -> !contract(CLUBHOUSE).isActive());
        assertTrue(System.currentTimeMillis() - seen >= 6000);
        assertFalse(card("Clubhouse Door").hasOnClickListeners());
    }
}
