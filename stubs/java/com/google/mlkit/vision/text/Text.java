package com.google.mlkit.vision.text;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ML Kit's text recognition result (com.google.mlkit:text-recognition, not served
 * here): the text as blocks of lines. It is built from its lines, which make one block.
 */
public class Text {

    private final List<TextBlock> mBlocks = new ArrayList<>();

    /** One block of these lines; no lines, no block. */
    public Text(String... lines) {
        if (lines.length > 0) {
            mBlocks.add(new TextBlock(lines));
        }
    }

    /** The blocks' text, one block a line. */
    public String getText() {
        StringBuilder text = new StringBuilder();
        for (TextBlock block : mBlocks) {
            text.append(text.length() > 0 ? "\n" : "").append(block.getText());
        }
        return text.toString();
    }

    public List<TextBlock> getTextBlocks() {
        return mBlocks;
    }

    public static class TextBlock {

        private final List<Line> mLines = new ArrayList<>();

        TextBlock(String... lines) {
            for (String line : lines) {
                mLines.add(new Line(line));
            }
        }

        public String getText() {
            StringBuilder text = new StringBuilder();
            for (Line line : mLines) {
                text.append(text.length() > 0 ? "\n" : "").append(line.getText());
            }
            return text.toString();
        }

        public List<Line> getLines() {
            return mLines;
        }
    }

    public static class Line {

        private final String mText;

        Line(String text) {
            mText = text;
        }

        public String getText() {
            return mText;
        }
    }
}
