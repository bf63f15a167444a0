package com.garbezo.rosetta.lib.exceptions;

/**
 * The decrypted barcode is not a driving licence record.
 */
public class InvalidBarcodeException extends Exception {

    public InvalidBarcodeException() {
        super("The barcode could not be read");
    }
}
