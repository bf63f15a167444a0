/*
 * Loads the stored checkpoints from the server, then checks that RemoteBarcode.getRemoteType maps
 * scanned text to a RemoteType. Known checkpoint codes map to their Bluetooth or online type, and
 * a code starting with "Auth:" maps to Authentication. A check-in point and a URL each throw their
 * own exception.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.barcode.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.galvanix.accesscontrol.ServerTest;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteStrategy.RemoteType;
import com.galvanix.accesscontrol.modules.remote.lib.barcode.Barcode;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.UnknownRemoteTypeException;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.barcode.UnknownRemoteBarcodeException;
import com.galvanix.accesscontrol.modules.remote.lib.repositories.AccessContractsRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class RemoteBarcodeTest extends ServerTest {

    private static RemoteType type(String scanned) throws Exception {
        return RemoteBarcode.getRemoteType(new Barcode(scanned));
    }

    @Test
    public void scannedCodesGetTheRemoteTypeOfTheirStoredCheckpoint() throws Exception {
        AtomicReference<Object> stored = new AtomicReference<>();
        // The mapping reads the stored checkpoints, so they must be loaded before any type() call.
        AccessContractsRepository.RequestAccessContracts().subscribe(stored::set);
        await(() -> stored.get() != null);

        // The Auth: prefix picks Authentication directly.
        assertEquals(RemoteType.Authentication, type("Auth:7f3c9a"));
        assertEquals(RemoteType.Bluetooth, type("100000000004.1"));
        assertEquals(RemoteType.BluetoothBarcode, type("100000000002.1"));
        assertEquals(RemoteType.OnlineBarcode, type("100000000001.1"));
        assertEquals(RemoteType.OnlineBarcode, type("100000000005.1"));
        // A code in the checkpoint number shape, such as 123456789012.1, also expects
        // OnlineBarcode.
        assertEquals(RemoteType.OnlineBarcode, type("123456789012.1"));
        // The check-in point 100000000006.1 has a stored record but no remote type.
        assertThrows(UnknownRemoteTypeException.class, () -> type("100000000006.1"));
        // Text that is not in barcode shape fails earlier, as an unknown barcode rather than an
        // unknown type.
        assertThrows(UnknownRemoteBarcodeException.class, () -> type("https://example.org/"));
    }
}
