package com.garbezo.rosetta.lib.mrz;

import static org.junit.Assert.assertEquals;

import com.garbezo.rosetta.lib.mrz.types.MrzFormat;
import com.google.mlkit.vision.text.Text;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FuzzyMRZFormatFactoryTest {

    private static String fields(FuzzyMRZRecord record) {
        return String.join("|", record.getDocumentCode(), record.getIssuingCountry(), record.getDocumentNumber(),
                record.getSurname(), record.getGivenNames(), record.getNationality(), record.getDateOfBirth(),
                record.getSex(), record.getExpiryDate(), record.getOptionalData());
    }

    @Test
    public void readsAPassportsTwoLinesOf44() {
        // as OCR reads it: a space, and O for 0 in the date of birth
        FuzzyMRZRecord record = FuzzyMRZFormatFactory.getFuzzyRecord(new Text(
                "P<ZAFMOKOENA<<THABO<SIPHO<<<<<<<<<<<<< <<<<<<",
                "A123456784ZAF8O06145M3011307<<<<<<<<<<<<<<04"));
        assertEquals(MrzFormat.PASSPORT, record.getFormat());
        assertEquals("P|ZAF|A12345678|MOKOENA|THABO SIPHO|ZAF|800614|M|301130|", fields(record));
    }

    @Test
    public void readsAnIdCardsThreeLinesOf30() {
        FuzzyMRZRecord record = FuzzyMRZFormatFactory.getFuzzyRecord(new Text(
                "I<NLDXN01BC2K14<<<<<<<<<<<<<<<",
                "9103055F3106300NLD<<<<<<<<<<<8",
                "DE<JONG<<ANNA<<<<<<<<<<<<<<<<<"));
        assertEquals(MrzFormat.MRTD_TD1, record.getFormat());
        assertEquals("I|NLD|XN01BC2K1|DE JONG|ANNA|NLD|910305|F|310630|", fields(record));
    }
}
