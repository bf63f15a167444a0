package com.garbezo.openitemcore.lib.coms.barcode.contracts;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.fragment.app.Fragment;

import com.garbezo.openitemcore.lib.coms.barcode.dto.Barcode;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * Scans an identity document's barcode with zxing's capture screen, from the given fragment. The
 * result is the barcode's text and the image it was read from, or null when the scan was cancelled.
 */
public class ScanBarcode extends ActivityResultContract<Fragment, Barcode> {

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, Fragment fragment) {
        return IntentIntegrator.forSupportFragment(fragment)
                .setDesiredBarcodeFormats(IntentIntegrator.PDF_417, IntentIntegrator.QR_CODE)
                .setBarcodeImageEnabled(true)
                .setBeepEnabled(false)
                .setPrompt("Scan the barcode on your ID or driver's licence")
                .createScanIntent();
    }

    @Override
    public Barcode parseResult(int resultCode, @Nullable Intent intent) {
        IntentResult result = IntentIntegrator.parseActivityResult(resultCode, intent);
        if (result == null || result.getContents() == null) {
            return null;
        }
        return new Barcode(result.getContents(), result.getBarcodeImagePath());
    }
}
