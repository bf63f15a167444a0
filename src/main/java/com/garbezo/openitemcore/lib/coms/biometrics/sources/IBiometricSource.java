package com.garbezo.openitemcore.lib.coms.biometrics.sources;

import android.graphics.Bitmap;

/**
 * An image that a biometric check reads, with the tag of where it came from.
 */
public interface IBiometricSource {

    String getTAG();

    Bitmap getBitmap();
}
