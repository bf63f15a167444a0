package com.google.mlkit.vision.text.latin;

/**
 * Stand-in for ML Kit's options of the Latin-script text recognizer (not served here): the default
 * options alone.
 */
public class TextRecognizerOptions {

    public static final TextRecognizerOptions DEFAULT_OPTIONS = new TextRecognizerOptions();

    private TextRecognizerOptions() {
    }
}
