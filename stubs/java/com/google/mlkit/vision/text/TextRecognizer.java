package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

/**
 * Stand-in for ML Kit's text recognizer (not served here; an OCR engine): the text of an image,
 * answered by a Task.
 */
public interface TextRecognizer {

    Task<Text> process(InputImage image);
}
