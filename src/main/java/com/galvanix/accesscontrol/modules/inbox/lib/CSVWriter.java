package com.galvanix.accesscontrol.modules.inbox.lib;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * Writes rows of comma-separated values: each field in double quotes, a quote inside a field
 * doubled, a null field empty, each row ended by a line feed. It writes through a PrintWriter, so
 * flush and close never throw, not even flush after close.
 */
public class CSVWriter {

    private final PrintWriter mWriter;

    public CSVWriter(Writer writer) {
        mWriter = new PrintWriter(writer);
    }

    public void writeNext(String[] row) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; row != null && i < row.length; i++) {
            if (i > 0) {
                line.append(',');
            }
            line.append('"').append(row[i] == null ? "" : row[i].replace("\"", "\"\"")).append('"');
        }
        mWriter.write(line.append('\n').toString());
    }

    public void flush() {
        mWriter.flush();
    }

    public void close() {
        mWriter.close();
    }
}
