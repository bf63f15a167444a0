package com.galvanix.openitemsdk.utils.printer;

import android.content.Context;

import java.io.IOException;

import receiptprinter.ReceiptPrinter;

/**
 * A ticket for the receipt printer: a header, a body and a barcode, printed in that order.
 */
public class Print {

    private final Context mContext;
    private String mHeader = "";
    private String mBody = "";
    private String mBarcode;

    public Print(Context context) {
        mContext = context;
    }

    public Print addHeader(String header) {
        mHeader = header;
        return this;
    }

    public Print addBody(String body) {
        mBody = body;
        return this;
    }

    public Print addBarcode(String barcode) {
        mBarcode = barcode;
        return this;
    }

    /** Sends the ticket to the printer. */
    public void print() throws IOException {
        ReceiptPrinter printer = new ReceiptPrinter(mContext);
        printer.printText(mHeader);
        printer.printText(mBody);
        if (mBarcode != null) {
            printer.printBarcode(mBarcode);
        }
        printer.cutPaper();
    }
}
