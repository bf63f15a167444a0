/*
 * Holds either a certificate or an exception, depending on the constructor used. The other field
 * stays null, so callers test one getter for null to tell which outcome they have.
 */
package com.garbezo.openitemcore.lib.decoders.documents.vaccines;

/**
 * An accepted vaccination certificate, or the reason it was refused.
 */
public class VaccinationCertificateResult {

    private IVaccineCertificate mCertificate;
    private Exception mException;

    public VaccinationCertificateResult(IVaccineCertificate certificate) {
        mCertificate = certificate;
    }

    public VaccinationCertificateResult(Exception exception) {
        mException = exception;
    }

    public IVaccineCertificate getCertificate() {
        return mCertificate;
    }

    public Exception getException() {
        return mException;
    }
}
