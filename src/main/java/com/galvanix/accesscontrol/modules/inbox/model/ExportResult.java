/*
 * Holds the result of one export. A success carries a filename and a count, with no exception. A
 * failure carries a filename and an exception, and its count stays 0.
 */
package com.galvanix.accesscontrol.modules.inbox.model;

public class ExportResult {

    private String mFilename = "";
    private long mCount = 0;
    private Throwable mException = null;

    public ExportResult(String filename, long count){
        mFilename = filename;
        mCount = count;
    }

    public ExportResult(String filename, Throwable e){
        mFilename = filename;
        mException = e;
    }

    public Throwable getException() {
        return mException;
    }

    public String getFilename() {
        return mFilename;
    }

    public long getCount() {
        return mCount;
    }
}
