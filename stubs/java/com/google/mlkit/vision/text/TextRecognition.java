package com.google.mlkit.vision.text;

/**
 * Stand-in for ML Kit's text recognition entry point (not served here; an OCR engine).
 */
public class TextRecognition {

    public static TextRecognizer getClient() {
        return new TextRecognizer();
    }
}
