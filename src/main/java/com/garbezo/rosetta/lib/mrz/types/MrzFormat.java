package com.garbezo.rosetta.lib.mrz.types;

/**
 * The machine readable zones that FuzzyMRZFormatFactory tells apart: rows and characters a row.
 */
public enum MrzFormat {
    MRTD_TD1(3, 30),
    FRENCH_ID(2, 36),
    MRV_VISA_B(2, 36),
    MRTD_TD2(2, 36),
    MRV_VISA_A(2, 44),
    PASSPORT(2, 44),
    SLOVAK_ID_234(2, 34);

    public final int rows;
    public final int columns;

    MrzFormat(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
    }
}
