package com.garbezo.rosetta.lib.exceptions;

/**
 * The barcode is not of a South African driving licence's length.
 */
public class SADLFormatException extends Exception {

    public SADLFormatException() {
        super("A licence barcode holds 720 or 722 bytes");
    }
}
