package com.garbezo.openitemcore.lib.decoders.documents.vaccines;

import java.util.Date;

/**
 * A vaccination certificate read from a document, checked against the person who shows it.
 */
public interface IVaccineCertificate {

    /** The identity number that the certificate was issued to. */
    String getIDValue();

    /** Whether the certificate belongs to the person with these details; empty details are not compared. */
    ValidationResult validate(String lastName, String initials, Date dateOfBirth, String idNumber);
}
