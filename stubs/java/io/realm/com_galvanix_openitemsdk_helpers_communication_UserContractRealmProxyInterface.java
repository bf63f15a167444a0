/*
 * Declares a realmGet$ and a realmSet$ accessor for each of its 26 fields, as bodiless interface
 * methods; UserTypeID is a primitive int and Vaccinated a Boolean that can hold null, while the
 * rest are Strings or Dates.
 */
package io.realm;

import java.util.Date;

/**
 * Stand-in for the interface that Realm's annotation processor generates for UserContract: the
 * accessors of its persisted fields. Realm (native core) does not load on the JVM; see Realm.java.
 */
public interface com_galvanix_openitemsdk_helpers_communication_UserContractRealmProxyInterface {
    String realmGet$DisplayName();
    String realmGet$DisplayNameWithUserName();
    String realmGet$SerialNumber();
    String realmGet$UserGuid();
    String realmGet$UserName();
    int realmGet$UserTypeID();
    Date realmGet$StartDate();
    Date realmGet$EndDate();
    String realmGet$PersonIdentifier();
    Date realmGet$LastEditDate();
    String realmGet$Position();
    String realmGet$UserGroups();
    Date realmGet$PDPExpiryDate();
    Date realmGet$InductionExpiryDate();
    Boolean realmGet$Vaccinated();
    Date realmGet$MedicalCertificateExpiryDate();
    String realmGet$EmailAddress();
    String realmGet$ContactTel();
    Date realmGet$CovidScreeningPassedDateTime();
    void realmSet$CovidScreeningPassedDateTime(final Date value);
    String realmGet$PrincipalID();
    String realmGet$Finger1Template();
    String realmGet$Finger2Template();
    Date realmGet$InductionStartTime();
    Date realmGet$InductionEndTime();
    Date realmGet$PPEIssueDateTime();
    Date realmGet$TermsAndConditionsTime();
    void realmSet$PPEIssueDateTime(final Date value);
    void realmSet$DisplayName(String value);
    void realmSet$DisplayNameWithUserName(String value);
    void realmSet$SerialNumber(String value);
    void realmSet$UserGuid(String value);
    void realmSet$UserName(String value);
    void realmSet$UserTypeID(int value);
    void realmSet$StartDate(Date value);
    void realmSet$EndDate(Date value);
    void realmSet$PersonIdentifier(String value);
    void realmSet$LastEditDate(Date value);
    void realmSet$Position(String value);
    void realmSet$UserGroups(String value);
    void realmSet$PDPExpiryDate(Date value);
    void realmSet$InductionExpiryDate(Date value);
    void realmSet$Vaccinated(Boolean value);
    void realmSet$MedicalCertificateExpiryDate(Date value);
    void realmSet$EmailAddress(String value);
    void realmSet$ContactTel(String value);
    void realmSet$PrincipalID(String value);
    void realmSet$Finger1Template(String value);
    void realmSet$Finger2Template(String value);
    void realmSet$InductionStartTime(Date value);
    void realmSet$InductionEndTime(Date value);
    void realmSet$TermsAndConditionsTime(final Date value);
}
