/*
 * Builds a support request in two phases. doInBackground formats the text and writes it, with a
 * logcat dump when asked, to filesDir/filename off the main thread. onPostExecute, on the main
 * thread, turns the file into a FileProvider URI and opens an e-mail chooser. The text is kept in
 * a field so the second phase can reuse it as the e-mail body. A null file from the first phase
 * marks a failed write, and the task then ends with a snackbar.
 */
package com.galvanix.accesscontrol.modules.registration.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.core.content.FileProvider;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.registration.models.SupportViewModel;
import com.galvanix.openitemsdk.utils.Crashlytics;
import com.garbezo.openitemcore.lib.utils.SnackbarHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a support request to a file, with the app's log when asked, then starts an e-mail to
 * support (and the additional addresses) with the file attached. Its values are, in order: contact
 * number, estate, unit or stand, message, contact name.
 */
public class EmailTask extends AsyncTask<String, Void, File> {
    private final Activity activity;
    private final String filesDir;
    private final String filename;
    private final String subject;
    private final Boolean includeLogs;
    private final List<String> additionalEmails;
    /**
     * Set in doInBackground and read in onPostExecute, so it is not final.
     */
    private String body;

    public EmailTask(Activity activity, String filesDir, String filename, String subject, Boolean includeLogs, List<String> additionalEmails) {
        this.activity = activity;
        this.filesDir = filesDir;
        this.filename = filename;
        this.subject = subject;
        this.includeLogs = includeLogs;
        this.additionalEmails = additionalEmails;
    }

    @Override
    protected File doInBackground(String... values) {
        // At least five values are needed. values[4], the contact name, comes first even though it
        // is passed last.
        body = "Contact Name: " + values[4] + "\n"
                + "Contact Number: " + values[0] + "\n"
                + "Estate/Complex: " + values[1] + "\n"
                + "Unit/Stand: " + values[2] + "\n\n"
                + values[3] + "\n";
        File file = new File(filesDir, filename);
        // FileOutputStream replaces any existing file of that name, and try-with-resources closes
        // the writer whether the write succeeds or fails.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(body);
            // Boolean.TRUE.equals treats a null flag as false.
            if (Boolean.TRUE.equals(includeLogs)) {
                writer.write("\n--- Log ---\n");
                writeLog(writer);
            }
            return file;
        } catch (Exception exception) {
            Crashlytics.getInstance().recordException(exception);
            // Any failure is recorded with Crashlytics, and null tells onPostExecute that nothing
            // was written.
            return null;
        }
    }

    /** The app's own recent log lines, or why they could not be read. */
    private static void writeLog(Writer writer) throws java.io.IOException {
        try {
            // "-d" dumps the buffer and exits, and "-t 1000" limits the dump to the last 1000
            // lines.
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-t", "1000"});
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    writer.write(line + "\n");
                }
            }
        } catch (java.io.IOException exception) {
            // An IOException from starting or reading logcat is written into the file as text. If
            // that write also fails, the IOException reaches doInBackground's catch.
            writer.write("The log could not be read: " + exception.getMessage() + "\n");
        }
    }

    @Override
    protected void onPostExecute(File file) {
        // Stops without a snackbar or chooser when the activity is closing.
        if (activity.isFinishing()) {
            return;
        }
        if (file == null) {
            SnackbarHelper.showExceptionSnackbar(activity.findViewById(android.R.id.content), "Unable to write the support request.");
            return;
        }
        List<String> recipients = new ArrayList<>();
        // The support address always comes first, followed by every additional address.
        recipients.add(activity.getString(R.string.support_email));
        recipients.addAll(additionalEmails);
        // The authority must match the manifest's "<package>.fileprovider" entry.
        Uri report = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent email = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_EMAIL, recipients.toArray(new String[0]))
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, body)
                .putExtra(Intent.EXTRA_STREAM, report)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The request code lets the activity recognise the chooser's result.
        activity.startActivityForResult(Intent.createChooser(email, activity.getString(R.string.support_send_via)),
                SupportViewModel.REQUEST_CODE_SUPPORT_EMAIL);
    }
}
