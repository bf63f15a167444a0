package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

/**
 * Stand-in for ML Kit's text recognition entry point (not served here; an OCR engine): its
 * recognizer reads no text, so every image gives an empty Text.
 */
public class TextRecognition {

    public static TextRecognizer getClient(TextRecognizerOptions options) {
        return image -> Tasks.forResult(new Text());
    }
}
