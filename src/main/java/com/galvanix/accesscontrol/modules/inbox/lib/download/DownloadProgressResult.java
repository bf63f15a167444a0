package com.galvanix.accesscontrol.modules.inbox.lib.download;

/**
 * A step of a download: the file's name and the percentage written, the end of the download
 * (complete), or the exception that stopped it.
 */
public class DownloadProgressResult {

    private final String mFileName;
    private final long mProgress;
    private boolean mComplete;
    private Throwable mException;

    public DownloadProgressResult(String fileName, long progress) {
        mFileName = fileName;
        mProgress = progress;
    }

    public DownloadProgressResult(Throwable exception) {
        this(null, 0);
        mException = exception;
    }

    /** The end of the download of fileName. */
    public static DownloadProgressResult complete(String fileName) {
        DownloadProgressResult result = new DownloadProgressResult(fileName, 100);
        result.mComplete = true;
        return result;
    }

    public String getFileName() {
        return mFileName;
    }

    public long getProgress() {
        return mProgress;
    }

    public boolean isComplete() {
        return mComplete;
    }

    public Throwable getException() {
        return mException;
    }
}
