package com.garbezo.openitemcore.lib.coms.biometrics.sources;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * A biometric source that is an encoded image (PNG or JPEG) in Base64, decoded when read.
 */
public class BiometricBase64Source implements IBiometricSource {

    private final String mTAG;
    private final String mBase64;

    public BiometricBase64Source(String tag, String base64) {
        mTAG = tag;
        mBase64 = base64;
    }

    @Override
    public String getTAG() {
        return mTAG;
    }

    @Override
    public Bitmap getBitmap() {
        byte[] bytes = Base64.decode(mBase64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
