package receiptprinter;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the device's receipt printer (a device, not here): the lines and barcodes that a
 * ticket is sent are written, when the paper is cut, to the app's files as tickets/ticket-N.txt, a
 * barcode as a line "[BARCODE] its text".
 */
public class ReceiptPrinter {

    private final File mDirectory;
    private final StringBuilder mTicket = new StringBuilder();

    public ReceiptPrinter(Context context) {
        mDirectory = new File(context.getFilesDir(), "tickets");
    }

    public void printText(String text) {
        mTicket.append(text);
        if (!text.endsWith("\n")) {
            mTicket.append('\n');
        }
    }

    public void printBarcode(String data) {
        mTicket.append("[BARCODE] ").append(data).append('\n');
    }

    /** Ends the ticket: the file it was written to. */
    public File cutPaper() throws IOException {
        if (!mDirectory.isDirectory() && !mDirectory.mkdirs()) {
            throw new IOException("Printer not ready: " + mDirectory);
        }
        File ticket = new File(mDirectory, "ticket-" + (mDirectory.list().length + 1) + ".txt");
        try (FileOutputStream out = new FileOutputStream(ticket)) {
            out.write(mTicket.toString().getBytes(StandardCharsets.UTF_8));
        }
        mTicket.setLength(0);
        return ticket;
    }
}
