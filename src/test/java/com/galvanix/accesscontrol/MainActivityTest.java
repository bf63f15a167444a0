/*
 * Checks MainActivity's start-up against the StandInServer that ServerTest sets up. A known device
 * token loads the contact configuration into AppData and the header texts; an unknown one leaves
 * no configuration and shows the server's error on the status line.
 */
package com.galvanix.accesscontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.galvanix.accesscontrol.config.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTest {

    @Test
    public void startFetchesTheContactsConfiguration() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The configuration arrives asynchronously, so the main looper is driven until AppData has
        // it.
        await(() -> AppData.getInstance().hasConfiguration());

        assertEquals("M1001", AppData.getInstance().getMemberNumber());
        assertEquals("5f0c8a52-3b1e-4f7a-9d2c-6a1b7e9f4c21", AppData.getInstance().getContactGUID());
        assertEquals("Thandi Mokoena", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Silver Oaks Estate", ((TextView) activity.findViewById(R.id.tvSubtitle)).getText().toString());
    }

    @Test
    public void unknownDeviceTokenShowsTheServersError() {
        AppData.getInstance().setDeviceToken("unknown-token");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.tvStatus);
        await(() -> status.getText().toString().contains("Unknown device token."));

        assertFalse(AppData.getInstance().hasConfiguration());
        // Index 0 of server.requests must be the token lookup, so no other call went out before
        // it.
        assertTrue(server.requests.get(0).startsWith("/Contacts/GetContactByDeviceToken"));
    }
}
