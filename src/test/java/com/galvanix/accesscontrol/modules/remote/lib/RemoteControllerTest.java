/*
 * Tests RemoteController.Trigger end to end under Robolectric against the ServerTest server. The
 * @Before step loads the contact into AppData and then the access contracts into Realm, and every
 * test needs that done first. Each test builds a Remote from a RemoteStrategyFactory strategy,
 * triggers it, and checks either the RemoteTriggerResult or the error. It also checks the events
 * and requests the server recorded. outOfRange gives the Bluetooth strategies a weak stored
 * reading so they take their online path.
 */
package com.galvanix.accesscontrol.modules.remote.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galvanix.accesscontrol.ServerTest;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.lib.exceptions.VersionException;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteStrategy.RemoteType;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.RemoteConcurrencyException;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.barcode.UnknownBarcodeException;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.ble.BleStrictModeEnforcementException;
import com.galvanix.accesscontrol.modules.remote.lib.repositories.AccessContractsRepository;
import com.galvanix.accesscontrol.modules.remote.lib.triggers.BleOnlineRemoteStrategy;
import com.galvanix.accesscontrol.modules.remote.remotes.checkin.exceptions.DuplicateCheckinException;
import com.galvanix.accesscontrol.modules.remote.remotes.online.exceptions.OnlineValidationException;
import com.galvanix.accesscontrol.repositories.AppRepository;
import com.galvanix.openitemsdk.helpers.communication.AccessContracts;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;

import java.util.concurrent.atomic.AtomicReference;

/** Remotes triggered through RemoteController against the stand-in server's checkpoints. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControllerTest extends ServerTest {

    /**
     * Checkpoint barcodes the server knows. RECEPTION is a check-in point, so an Online trigger on
     * it is refused with error code 405.
     */
    private static final String MAIN_GATE = "100000000001.1";
    private static final String RECEPTION = "100000000006.1";

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void fetchConfigurationAndCheckpoints() {
        AtomicReference<Object> done = new AtomicReference<>();
        // The contracts request is nested in the configuration callback, so it starts only after
        // AppData has parsed the contact it needs.
        AppRepository.getContactByDeviceToken().subscribe(result -> {
            AppData.getInstance().parse(result.JSONObjectResult);
            AccessContractsRepository.RequestAccessContracts().subscribe(done::set);
        });
        // done is set only by the contracts emission, so setup returns with both the configuration
        // and the checkpoints in place.
        await(() -> done.get() != null);
    }

    /** The result, or the error, of a trigger. */
    private Object trigger(Remote remote) {
        AtomicReference<Object> outcome = new AtomicReference<>();
        // The same setter takes the success and the error, so outcome holds either a
        // RemoteTriggerResult or a Throwable, and callers tell them apart with instanceof.
        RemoteController.Trigger(mContext, remote).subscribe(outcome::set, outcome::set);
        await(() -> outcome.get() != null);
        return outcome.get();
    }

    private static Remote remote(String remoteID, RemoteType type) throws Exception {
        // Builds from the barcode alone, unlike outOfRange, which starts from the stored contract.
        return new Remote.Builder(remoteID).build(RemoteStrategyFactory.getRemote(type));
    }

    /** A stored checkpoint as a weak scan saw it, so its Bluetooth trigger fails over. */
    private static Remote outOfRange(String barcode, RemoteType type) throws Exception {
        try (Realm realm = Realm.getDefaultInstance()) {
            // copyFromRealm returns a detached object, so the RSSI change below is not written
            // back to the stored checkpoint.
            AccessContracts contract = realm.copyFromRealm(realm.where(AccessContracts.class).equalTo("Barcode", barcode).findFirst());
            // -99 is far weaker than thresholds such as -80, so the Bluetooth leg is treated as
            // out of range.
            contract.setRssi(-99);
            return new Remote.Builder(contract).build(RemoteStrategyFactory.getRemote(type));
        }
    }

    @Test
    public void onlineRemoteOpensItsCheckpoint() throws Exception {
        RemoteTriggerResult result = (RemoteTriggerResult) trigger(remote(MAIN_GATE, RemoteType.Online));

        assertNull(result.getException());
        assertEquals(200, result.getResponseCode());
        // Exactly one event means the open reached the server once, with no retry or duplicate.
        assertEquals(1, server.remote.events.size());
        JSONObject event = server.remote.events.get(0);
        assertEquals(MAIN_GATE, event.getString("Barcode"));
        assertEquals(AppData.getInstance().getContactGUID(), event.getString("ContactGUID"));
        // The expected prefix is the literal from index 10 on, that is "9d2c-6a1b7e9f4c21".
        assertTrue(event.getString("WorkitemGUID").startsWith("3b1e-4f7a-9d2c-6a1b7e9f4c21".substring(10)));
    }

    @Test
    public void serverRefusalsAreResultsWithTheirException() throws Exception {
        // A barcode the server does not know still comes back as a result, not an error, with the
        // server's message and an UnknownBarcodeException inside it.
        RemoteTriggerResult unknown = (RemoteTriggerResult) trigger(remote("999999999999.1", RemoteType.OnlineBarcode));
        assertEquals("Invalid Access Point.", unknown.getMessage());
        assertEquals("Barcode not recognised: 999999999999.1", unknown.getException().getMessage());
        assertTrue(unknown.getException() instanceof UnknownBarcodeException);

        // This checkpoint answers with response code 703, which the result carries along with a
        // VersionException.
        RemoteTriggerResult oldVersion = (RemoteTriggerResult) trigger(remote("100000000007.1", RemoteType.Online));
        assertTrue(oldVersion.getException() instanceof VersionException);
        assertEquals(703, oldVersion.getResponseCode());

        RemoteTriggerResult checkInPoint = (RemoteTriggerResult) trigger(remote(RECEPTION, RemoteType.Online));
        assertTrue(checkInPoint.getException() instanceof OnlineValidationException);
        assertEquals(405, ((OnlineValidationException) checkInPoint.getException()).getErrorCode());
        // None of the three refusals left an event on the server.
        assertTrue(server.remote.events.isEmpty());
    }

    @Test
    public void visitorChecksInOnceThenIsADuplicate() throws Exception {
        Remote first = remote(RECEPTION, RemoteType.VisitorCheckin);
        // The image extra must reach the server as the PhotoData field of the last request, as
        // checked below.
        first.addExtra(RemoteStrategy.PARAM_IMAGE, "cGhvdG8=");
        RemoteTriggerResult checkedIn = (RemoteTriggerResult) trigger(first);
        assertNull(checkedIn.getException());
        assertEquals(RemoteType.VisitorCheckin, checkedIn.getType());
        assertTrue(server.requests.get(server.requests.size() - 1).contains("PhotoData=cGhvdG8="));

        // A fresh Remote for the same checkpoint on the same day is refused as a duplicate, with
        // the checkpoint's name in the message.
        RemoteTriggerResult again = (RemoteTriggerResult) trigger(remote(RECEPTION, RemoteType.VisitorCheckin));
        assertTrue(again.getException() instanceof DuplicateCheckinException);
        assertEquals("Already checked in at Visitor Reception today.", again.getMessage());
    }

    @Test
    public void strictBleBarcodeRemoteOpensOnlineOnlyWithAProximityHash() throws Exception {
        // 100000000003.1 is strict. Its online failover without a proximity hash fails as an error
        // rather than a result, and nothing reaches the server.
        Object refused = trigger(outOfRange("100000000003.1", RemoteType.BluetoothBarcode));
        assertTrue(String.valueOf(refused), refused instanceof BleStrictModeEnforcementException);
        assertTrue(server.remote.events.isEmpty());

        Remote withHash = outOfRange("100000000003.1", RemoteType.BluetoothBarcode);
        // With the proximity extra added, the same failover is accepted.
        withHash.addExtra(BleOnlineRemoteStrategy.PARAM_KEY_BT_PROXIMITY, "7d793037a0760186");
        assertNull(((RemoteTriggerResult) trigger(withHash)).getException());

        // 100000000002.1 is not strict, so it opens online without a hash. The two events are this
        // one and withHash.
        RemoteTriggerResult notStrict = (RemoteTriggerResult) trigger(outOfRange("100000000002.1", RemoteType.BluetoothBarcode));
        assertNull(notStrict.getException());
        assertEquals(2, server.remote.events.size());
    }

    @Test
    public void secondConcurrentTriggerIsRefused() throws Exception {
        AtomicReference<Object> first = new AtomicReference<>();
        // The first trigger is not awaited, so it is still in flight when the second one starts,
        // and the second is refused with RemoteConcurrencyException.
        RemoteController.Trigger(mContext, remote(MAIN_GATE, RemoteType.Online)).subscribe(first::set, first::set);
        assertTrue(trigger(remote(MAIN_GATE, RemoteType.Online)) instanceof RemoteConcurrencyException);
        await(() -> first.get() != null);
        // The refusal does not disturb the trigger that was already running.
        assertNull(((RemoteTriggerResult) first.get()).getException());

        // A trigger that fails while it is built (no contact GUID to send) keeps no lock.
        AppData.getInstance().parse(new JSONObject());
        // An empty JSONObject clears the contact, so building the trigger fails.
        assertTrue(trigger(remote(MAIN_GATE, RemoteType.Online)) instanceof StringIndexOutOfBoundsException);
        // Re-runs the @Before chain to bring the contact and checkpoints back.
        fetchConfigurationAndCheckpoints();
        // This trigger succeeds, so the build failure above left no lock behind. The two events
        // are the first trigger and this one.
        assertTrue(trigger(remote(MAIN_GATE, RemoteType.Online)) instanceof RemoteTriggerResult);
        assertEquals(2, server.remote.events.size());
    }

    @Test
    public void aRemoteTriggeredAgainIsRetriedAgain() throws Exception {
        // The same Remote instance is triggered twice, and its stack trace collects the retry
        // markers of both triggers.
        Remote remote = outOfRange("100000000003.1", RemoteType.Bluetooth);
        trigger(remote);
        trigger(remote);
        // Split length minus one is the number of "Retrying (Attempt" markers. Expecting four over
        // two triggers shows the second trigger retried again and did not stop early.
        assertEquals(4, remote.getStackTrace().split("Retrying \\(Attempt").length - 1);
    }
}
