package com.google.mlkit.vision.text;

import android.graphics.Bitmap;

/**
 * Stand-in for ML Kit's on-device text recognizer (not served here; an OCR engine): it recognises
 * no text, so every picture gives an empty Text.
 */
public class TextRecognizer {

    public Text process(Bitmap picture) {
        return new Text();
    }
}
