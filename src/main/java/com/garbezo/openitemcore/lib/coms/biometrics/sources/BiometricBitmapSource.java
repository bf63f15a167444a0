/*
 * Wraps a decoded Bitmap with its source tag and does no decoding, unlike the Base64 source, so
 * getBitmap returns the same stored instance on every call.
 */
package com.garbezo.openitemcore.lib.coms.biometrics.sources;

import android.graphics.Bitmap;

/**
 * A biometric source that is a decoded image.
 */
public class BiometricBitmapSource implements IBiometricSource {

    private final String mTAG;
    private final Bitmap mBitmap;

    public BiometricBitmapSource(String tag, Bitmap bitmap) {
        mTAG = tag;
        mBitmap = bitmap;
    }

    @Override
    public String getTAG() {
        return mTAG;
    }

    @Override
    public Bitmap getBitmap() {
        return mBitmap;
    }
}
