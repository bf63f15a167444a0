/*
 * Downloads a document over HTTP on a background thread, then opens it as a PDF on the main
 * thread. doInBackground returns the saved file or null, and onPostExecute treats null as its only
 * failure signal, so an HTTP error status, an I/O error and a bad URL all end in the same toast.
 * The request carries the device token header.
 */
package com.galvanix.openitemsdk.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.galvanix.openitemsdk.R;
import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads of documents into the app's storage.
 */
public class DownloadHelper {

    /**
     * execute(url, fileName): GETs the file into the app's Documents folder, then opens it with
     * the device's PDF viewer through the app's FileProvider. A failure shows a toast.
     */
    public static class PDFDownloadTask extends AsyncTask<String, Void, File> {

        private final Context mContext;

        public PDFDownloadTask(Context context) {
            // Keeps the application context, so the task holds no reference to an activity while
            // it runs.
            mContext = context.getApplicationContext();
        }

        @Override
        protected File doInBackground(String... args) {
            HttpURLConnection connection = null;
            try {
                File folder = new File(mContext.getFilesDir(), "Documents");
                // The result of mkdirs is not checked; if the folder cannot be made, opening the
                // output stream throws and the catch returns null.
                folder.mkdirs();
                // getName keeps only the last path segment, so "a/b/report.pdf" is saved as
                // Documents/report.pdf; an existing file with that name is overwritten.
                File file = new File(folder, new File(args[1]).getName());
                connection = (HttpURLConnection) new URL(args[0]).openConnection();
                connection.setRequestProperty(HttpClientHelper.HEADER_DEVICE_TOKEN, OpenItemData.getInstance().getDeviceToken());
                // Any status outside 200–299 returns null before the body is read: 204/100 is 2
                // and is accepted, while 404/100 is 4 and is rejected.
                if (connection.getResponseCode() / 100 != 2) {
                    return null;
                }
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // Copies the body in 8 KB chunks until read returns -1 at the end of the
                    // stream; try-with-resources closes both streams even when a write throws.
                    for (int read; (read = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, read);
                    }
                }
                return file;
            } catch (Exception e) {
                // false: the failure is logged but not recorded with Crashlytics.
                Logger.e("PDFDownloadTask", "Download of " + args[0] + " failed", e, false);
                return null;
            } finally {
                // Releases the connection on every path, including the early return on a bad
                // status.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(File file) {
            if (file == null) {
                Toast.makeText(mContext, R.string.download_failed, Toast.LENGTH_LONG).show();
                return;
            }
            // The authority has to match the app's FileProvider entry, and that provider has to
            // expose files/Documents, or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, "application/pdf")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(mContext, R.string.no_pdf_viewer, Toast.LENGTH_LONG).show();
            }
        }
    }
}
