package com.galvanix.openitemsdk.helpers.communication;

import java.util.Date;

/**
 * A person's medical, PDP and induction expiry dates.
 */
public class MedicalCertificateContract {

    public String DisplayName;
    public String EmployeeNumber;
    public String PersonIdentifier;
    public String PersonIdentifierName;
    public Date MedicalExpiryDate;
    public Date PDPExpiryDate;
    public Date InductionExpiryDate;
}
