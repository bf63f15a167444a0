package com.garbezo.openitemcore.lib.coms.barcode.dto;

/** A scanned barcode: its text and the path of the camera image it was read from. */
public class Barcode {
    private final String data;
    private final String barcodeImagePath;

    public Barcode(String data, String barcodeImagePath) {
        this.data = data;
        this.barcodeImagePath = barcodeImagePath;
    }

    public String getData() {
        return data;
    }

    public String getBarcodeImagePath() {
        return barcodeImagePath;
    }
}
