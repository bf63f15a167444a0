package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

/**
 * Stand-in for ML Kit's input image (not served here): made from a Bitmap; as the stand-in
 * recognizer reads no text, it keeps nothing of the picture.
 */
public class InputImage {

    private InputImage() {
    }

    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        return new InputImage();
    }
}
