package com.garbezo.openitemcore.lib.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps the files it saves: its own documents folder on external storage, or its
 * internal files folder when there is no external storage.
 */
public class StorageManager {

    private static StorageManager sInstance;

    public static synchronized StorageManager getInstance() {
        if (sInstance == null) {
            sInstance = new StorageManager();
        }
        return sInstance;
    }

    /** The path of subFolder (e.g. "/client/downloads/") in the app's document storage. */
    public String getDocumentStorageDirectory(Context context, String subFolder) {
        File documents = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        if (documents == null) {
            documents = context.getFilesDir();
        }
        return new File(documents, subFolder).getAbsolutePath();
    }
}
