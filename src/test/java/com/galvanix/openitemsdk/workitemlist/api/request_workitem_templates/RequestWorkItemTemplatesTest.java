/*
 * Calls RequestWorkItemTemplates.getWorkItemTemplates(true) and captures whatever the subscription
 * delivers into one reference. A success lands there as a WorkItemTemplatesResult, and an error
 * lands there as the Throwable itself. load() clears the reference, subscribes and waits for a
 * value, so each call sees only its own outcome. The tests check a load from the server, a later
 * load with the server stopped, and the error when no device token is set.
 */
package com.galvanix.openitemsdk.workitemlist.api.request_workitem_templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvanix.accesscontrol.ServerTest;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.openitemsdk.workitemlist.WorkItemListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class RequestWorkItemTemplatesTest extends ServerTest {

    /**
     * An AtomicReference makes a value set by the subscription visible to the waiting test thread.
     */
    private final AtomicReference<Object> outcome = new AtomicReference<>();

    private Object load() {
        outcome.set(null);
        // Both callbacks feed the same setter, so callers tell success from failure by the type of
        // the object.
        new RequestWorkItemTemplates().getWorkItemTemplates(true).subscribe(outcome::set, outcome::set);
        await(() -> outcome.get() != null);
        return outcome.get();
    }

    private static List<String> names(WorkItemTemplatesResult result) {
        List<String> names = new ArrayList<>();
        for (WorkItemListItem item : result.getTemplates()) {
            names.add(item.Name);
        }
        return names;
    }

    @Test
    public void loadFromTheServerThenFromTheCacheWhenItIsDown() {
        AppData.getInstance().setDeviceToken("guard-device-token");
        WorkItemTemplatesResult online = (WorkItemTemplatesResult) load();
        assertNull(online.getException());
        assertEquals(List.of("Visitor entry", "Weighbridge delivery"), names(online));
        // The second template carries both the weighbridge flag and the identity-vehicle match
        // flag.
        assertTrue(online.getTemplates().get(1).isWeighbridge());
        assertTrue(online.getTemplates().get(1).enforceVisitorScheduleIdentityVehicleMatch());

        // With the server stopped, the same two templates are still expected, with no exception,
        // from the copy kept by the first load.
        server.stop();
        WorkItemTemplatesResult offline = (WorkItemTemplatesResult) load();
        assertNull(offline.getException());
        assertEquals(List.of("Visitor entry", "Weighbridge delivery"), names(offline));
    }

    @Test
    public void aContactWithoutTemplatesIsAnError() {
        // No device token is set here, so the call is expected to fail with the
        // NullWorkItemTemplatesField message.
        Object result = load();
        assertTrue(result instanceof Exception);
        assertEquals("NullWorkItemTemplatesField", ((Exception) result).getMessage());
    }
}
