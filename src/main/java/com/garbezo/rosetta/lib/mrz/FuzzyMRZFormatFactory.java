/*
 * Classifies OCR text from ML Kit as one of several MRZ layouts and returns a FuzzyMRZRecord
 * holding the chosen MrzFormat and the extracted lines, or null. getFuzzyRecord decides which
 * lines to try, and _getFuzzyMrzRecord filters, joins and measures them against each format's row
 * count and minimum column width.
 */
package com.garbezo.rosetta.lib.mrz;

import android.util.Log;

import com.google.mlkit.vision.text.Text;
import com.garbezo.rosetta.lib.mrz.types.MrzFormat;

import java.util.ArrayList;
import java.util.List;

public class FuzzyMRZFormatFactory {

    private static final String TAG = "FuzzyMRZFormat";

    /**
     * Returns null for null input and for text with no '<' anywhere, without looking at the
     * blocks.
     */
    public static FuzzyMRZRecord getFuzzyRecord(Text detectedText) {
        Log.d(TAG, "OCR DETECTED:" + (detectedText != null ? detectedText.getText() : null));
        FuzzyMRZRecord fuzzyRecord = null;
        if (detectedText != null && detectedText.getText().contains("<")) {
            Log.d(TAG, "POSSIBLE MRZ:");
            // With exactly one block, only its lines are tried, and the combined-lines fallback
            // below is skipped.
            if (detectedText.getTextBlocks() != null && detectedText.getTextBlocks().size() == 1) {
                fuzzyRecord = _getFuzzyMrzRecord(detectedText.getTextBlocks().get(0).getLines());
            } else {
                // Each block containing '<' is tried on its own, and the first block that produces
                // a record is returned.
                for (Text.TextBlock block : detectedText.getTextBlocks()) {
                    if (block.getText().contains("<")) {
                        List<Text.Line> lines = block.getLines();
                        if (lines != null) {
                            fuzzyRecord = _getFuzzyMrzRecord(lines);
                            if (fuzzyRecord != null) {
                                return fuzzyRecord;
                            }
                        }
                    }
                }
                // No single block matched; try all lines combined
                List<Text.Line> lines = new ArrayList<>();
                // Handles an MRZ split across blocks. For example, two MRZ lines in separate
                // blocks give one row each and match nothing alone, but merged here they give two
                // rows.
                for (Text.TextBlock block : detectedText.getTextBlocks()) {
                    lines.addAll(block.getLines());
                }
                fuzzyRecord = _getFuzzyMrzRecord(lines);
            }
        }
        return fuzzyRecord;
    }

    private static FuzzyMRZRecord _getFuzzyMrzRecord(List<Text.Line> inputLines) {
        FuzzyMRZRecord fuzzyRecord = null;
        if (inputLines != null) {
            // Sized to all input lines, but only the first rows entries are filled. Lengths are
            // taken from the raw text including spaces, while extractedText has its spaces
            // removed, so spaces count toward the column check.
            int[] lineLengths = new int[inputLines.size()];
            String extractedText = "";
            // counter and rows are incremented together and always hold the same value.
            int counter = 0;
            int rows = 0;
            for (Text.Line line : inputLines) {
                if (line != null && line.getText().contains("<")) {
                    extractedText += line.getText().replaceAll(" ", "") + "\n";
                    lineLengths[rows] = line.getText().length();
                    rows++;
                    counter++;
                }
            }

            Log.d(TAG, "Text: " + extractedText + " Lines: " + counter);

            // Column values are minimums, so OCR lines longer than the format still match. The
            // first branch whose row count and column minimums are met wins, so the order of these
            // branches decides between formats whose requirements overlap.
            if (MrzFormat.MRTD_TD1.rows == counter &&
                    lineLengths[0] >= MrzFormat.MRTD_TD1.columns && lineLengths[1] >= MrzFormat.MRTD_TD1.columns && lineLengths[2] >= MrzFormat.MRTD_TD1.columns) {
                Log.d(TAG, "MRTD_TD1");
                fuzzyRecord = new FuzzyMRZRecord(MrzFormat.MRTD_TD1, extractedText);
            } else if (MrzFormat.MRV_VISA_A.rows == counter &&
                    lineLengths[0] >= MrzFormat.MRV_VISA_A.columns && lineLengths[1] >= MrzFormat.MRV_VISA_A.columns) {
                Log.d(TAG, "MRV_VISA_A");
                fuzzyRecord = new FuzzyMRZRecord(MrzFormat.MRV_VISA_A, extractedText);
            } else if (MrzFormat.PASSPORT.rows == counter &&
                    lineLengths[0] >= MrzFormat.PASSPORT.columns && lineLengths[1] >= MrzFormat.PASSPORT.columns) {
                Log.d(TAG, "PASSPORT");
                fuzzyRecord = new FuzzyMRZRecord(MrzFormat.PASSPORT, extractedText);
            } else if (MrzFormat.FRENCH_ID.rows == counter &&
                    lineLengths[0] >= MrzFormat.FRENCH_ID.columns && lineLengths[1] >= MrzFormat.FRENCH_ID.columns) {
                Log.d(TAG, "FRENCH_ID");
                fuzzyRecord = new FuzzyMRZRecord(MrzFormat.FRENCH_ID, extractedText);
            } else if (MrzFormat.MRV_VISA_B.rows == counter &&
                    lineLengths[0] >= MrzFormat.MRV_VISA_B.columns && lineLengths[1] >= MrzFormat.MRV_VISA_B.columns) {
                Log.d(TAG, "MRV_VISA_B");
                fuzzyRecord = new FuzzyMRZRecord(MrzFormat.MRV_VISA_B, extractedText);
            } else if (MrzFormat.MRTD_TD2.rows == counter &&
                    lineLengths[0] >= MrzFormat.MRTD_TD2.columns && lineLengths[1] >= MrzFormat.MRTD_TD2.columns) {
                Log.d(TAG, "MRTD_TD2");
                fuzzyRecord = new FuzzyMRZRecord(MrzFormat.MRTD_TD2, extractedText);
            } else if (MrzFormat.SLOVAK_ID_234.rows == counter &&
                    lineLengths[0] >= MrzFormat.SLOVAK_ID_234.columns && lineLengths[1] >= MrzFormat.SLOVAK_ID_234.columns) {
                Log.d(TAG, "SLOVAK_ID_234");
                fuzzyRecord = new FuzzyMRZRecord(MrzFormat.SLOVAK_ID_234, extractedText);
            }
        }
        // Null when no format's row count and column minimums are met, which lets getFuzzyRecord
        // go on to the next candidate set of lines.
        return fuzzyRecord;
    }
}
