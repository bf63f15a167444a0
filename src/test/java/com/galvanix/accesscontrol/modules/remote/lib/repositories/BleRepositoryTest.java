/*
 * Runs BleRepository.Trigger under Robolectric against an AccessPoint peer after granting the
 * scan, connect and location permissions. First the peer answers, and the result must carry the
 * request the peer answered with. Then a connect delay past TRIGGER_TIMEOUT_MS must produce a
 * TimeoutException.
 */
package com.galvanix.accesscontrol.modules.remote.lib.repositories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.galvanix.accesscontrol.lib.bluetooth.exceptions.TimeoutException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AccessPoint;

/** The GATT exchange of a trigger with a stand-in access point. */
@RunWith(RobolectricTestRunner.class)
public class BleRepositoryTest {

    @Test
    public void accessPointAnswersTheRequestAndASlowOneTimesOut() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        AccessPoint accessPoint = new AccessPoint(app, "GMAG0004", "C0:FF:EE:00:00:04", -70);

        BleTriggerResult answered = trigger(app, accessPoint);
        assertNull(answered.getError());
        assertEquals(accessPoint.answers.get(0), answered.getRequest());

        // 1000 ms past the timeout, so the connection cannot finish before the repository gives
        // up.
        accessPoint.setConnectDelay(BleRepository.TRIGGER_TIMEOUT_MS + 1000);
        BleTriggerResult late = trigger(app, accessPoint);
        assertTrue(String.valueOf(late.getError()), late.getError() instanceof TimeoutException);
        // -75 is the RSSI passed in by trigger(), and the failed result still carries it.
        assertEquals(-75, late.getRSSI());
        // Only the first exchange wrote a request. The late one timed out before sending anything.
        assertEquals(1, accessPoint.requests.size());
    }

    private static BleTriggerResult trigger(Application app, AccessPoint accessPoint) {
        // Positional arguments: name GMAG0004, -75 as the RSSI, and the access point's own MAC so
        // the connection targets it.
        return new BleRepository().Trigger(app, null, "GMAG0004", "40001", -75, 2, "guid", "0000000000000000",
                "9e107d9d372bb682", accessPoint.macAddress).blockingGet();
    }
}
