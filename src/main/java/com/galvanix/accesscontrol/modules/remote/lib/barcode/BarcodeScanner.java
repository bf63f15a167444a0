package com.galvanix.accesscontrol.modules.remote.lib.barcode;

import androidx.fragment.app.Fragment;

import com.google.zxing.integration.android.IntentIntegrator;

/**
 * Starts the camera's barcode scanner for a fragment; the fragment's onActivityResult receives the
 * scan (IntentIntegrator.parseActivityResult), with the path of the scanned image.
 */
public class BarcodeScanner {

    public static void Scan(Fragment fragment) {
        IntentIntegrator.forSupportFragment(fragment)
                .setBarcodeImageEnabled(true)
                .setOrientationLocked(false)
                .initiateScan();
    }
}
