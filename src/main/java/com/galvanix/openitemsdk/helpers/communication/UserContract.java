/*
 * Holds one user record, stored by Realm with UserGuid as its primary key, and turns it into
 * display text, validity checks, a photo URL and fingerprint template bytes. The display methods
 * build on each other: _display prefers DisplayName over UserName, _displaySelect builds a
 * multi-line label on top of that, and both _searchables and compareTo reuse that label. StartDate
 * and EndDate drive isValidUser and isExpired, while getFingerTemplates feeds toCredentialBase.
 * Several outputs read the shared OpenItemData singleton (base URL, access-events flag, identifier
 * masking, isWits), so they change with its configuration.
 */
package com.galvanix.openitemsdk.helpers.communication;

import android.net.Uri;
import android.util.Base64;

import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.helpers.BinUtils;
import com.galvanix.openitemsdk.helpers.CredentialBase;
import com.galvanix.openitemsdk.helpers.DateHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_galvanix_openitemsdk_helpers_communication_UserContractRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserContract extends RealmObject implements IPhotoDisplayItem, IVaccinatedDisplayItem,
        com_galvanix_openitemsdk_helpers_communication_UserContractRealmProxyInterface {

    //region REST Mapping
    @PrimaryKey
    public String UserGuid;
    /**
     * First choice for _display; when null or empty, UserName is shown instead.
     */
    public String DisplayName;
    /**
     * First choice for _displaySelect; when empty, _display() is used instead.
     */
    public String DisplayNameWithUserName;
    /**
     * Shown by _displaySelect only when OpenItemData reports isWits.
     */
    public String SerialNumber;
    public String UserName;
    /**
     * Turned into a label by EnumUserTypes for _displaySelect when access events are enabled.
     */
    public int UserTypeID;
    /**
     * A null StartDate or EndDate leaves that side of the validity window open; isValidUser
     * returns true when both are null.
     */
    public Date StartDate;
    public Date EndDate;
    public Date PDPExpiryDate;
    public Date InductionExpiryDate;
    public String PersonIdentifier;
    public String UserGroups;
    public String Position;
    /**
     * Placed in the photo URL, so the URL changes whenever this value changes.
     */
    public Date LastEditDate;
    /**
     * Nullable; isVaccinated treats null the same as false.
     */
    public Boolean Vaccinated;
    public Date MedicalCertificateExpiryDate;
    public String EmailAddress;
    public String ContactTel;
    public String PrincipalID;
    /**
     * Template text may be hex or Base64; getFingerTemplates tries hex first.
     */
    public String Finger1Template;
    public String Finger2Template;
    public Date InductionStartTime;
    public Date InductionEndTime;
    public Date PPEIssueDateTime;
    public Date CovidScreeningPassedDateTime;
    public Date TermsAndConditionsTime;
    //endregion

    //region Default User Types
    public static final String c_DefaultUserTypes = "1,3,4,6,9,10,12,13,14,15,16,17,18,30,31,33,49,51,99";
    /**
     * Begins with "&", so it can only be appended to a query string that already has a parameter,
     * e.g. "...?x=1&UserTypeIDs=1,3,4,...".
     */
    public static final String c_DefaultUserTypeFilter = "&UserTypeIDs=" + c_DefaultUserTypes;
    //endregion

    //region Constructor
    public UserContract() {
        // Only Realm proxy subclasses take this branch and get their object context injected; a
        // plain `new UserContract()` skips it.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }
    //endregion

    //region IVaccinatedDisplayItem
    @Override
    public boolean isVaccinated() {
        // The null check stops a null Boolean from being unboxed, which would throw.
        return Vaccinated != null && Vaccinated;
    }
    //endregion

    //region IDisplayItem
    /**
     * _id
     * @return Unique ID of the user
     */
    @Override
    public String _id() {
        return UserGuid;
    }

    /**
     * _display
     * @return Display Name
     */
    @Override
    public String _display() {
        if(!StringHelper.isNullOrEmpty(DisplayName))
            return DisplayName;
        return UserName;
    }

    public boolean isValidUser(){
        // Today's date is compared with StartDate and EndDate after each passes through
        // DateHelper.getDateUTC. Example: StartDate null and EndDate yesterday gives false.
        // StartDate tomorrow gives false without checking EndDate.
        Date todayDate = new Date(); // current date
        boolean isValid = true;

        if(StartDate == null && EndDate == null)
            return true;

        if(StartDate != null)
            if(todayDate.before(DateHelper.getDateUTC(StartDate)))
                isValid = false;

        // The isValid guard skips the EndDate check once StartDate has already failed.
        if((isValid) && (EndDate != null))
            if(todayDate.after(DateHelper.getDateUTC(EndDate)))
                isValid = false;

        return isValid;
    }

    public String getStartEndDateDisplay(){
        // Always starts with "Valid ", so with both dates null the result is just "Valid ". A
        // StartDate adds "From: X " including a trailing space, then an EndDate adds "Until: Y".
        String returnValue = "Valid ";
        if(StartDate != null)
            returnValue += "From: " + DateHelper.getDateOnlyFormatted(StartDate) +  " ";

        if(EndDate != null)
            returnValue += "Until: " + DateHelper.getDateOnlyFormatted(EndDate);

        return returnValue;
    }

    public String getSimplifiedEndDateDisplay(){
        // Joins the dates with " - " only when both exist. Examples: both dates give "X - Y",
        // EndDate only gives "Y", neither gives "".
        String returnValue = "";
        if(StartDate != null)
            returnValue += DateHelper.getDateOnlyFormatted(StartDate);
        if(StartDate != null && EndDate != null)
            returnValue += " - ";
        if(EndDate != null)
            returnValue += DateHelper.getDateOnlyFormatted(EndDate);

        return returnValue;
    }

    @Override
    public String _displaySelect() {
        // Never returns null: it falls back from DisplayNameWithUserName to _display() and then to
        // "". Each extra part goes on its own "\r\n" line. Example: name "Jo", position "Clerk",
        // no identifier or access events gives "Jo\r\nClerk".
        String returnValue = DisplayNameWithUserName;
        if(StringHelper.isNullOrEmpty(DisplayNameWithUserName))
            returnValue = _display();
        if(returnValue == null)
            returnValue = "";

        if(OpenItemData.getInstance().hasAccessEvents()) {
            String userTypeDisplay = EnumUserTypes.getStringValueFromInt(this.UserTypeID);
            // The type label is skipped when the name already contains it, so it is not repeated.
            // UserGroups are added only together with the label, and they end with an extra
            // "\r\n".
            if (!returnValue.contains(userTypeDisplay)) {
                returnValue += "\r\n" + userTypeDisplay;
                if(!StringHelper.isNullOrEmpty(UserGroups))
                    returnValue += "\r\nUserGroups: " + UserGroups + "\r\n";
            }
        }

        if(!StringHelper.isNullOrEmpty(PersonIdentifier))
            returnValue += "\r\n" + OpenItemData.getInstance().getMaskedPersonIdentifier(PersonIdentifier);

        if(!StringHelper.isNullOrEmpty(Position))
            returnValue +=  "\r\n" + Position;

        // Show ICAM serial number
        if(OpenItemData.getInstance().isWits() && !StringHelper.isNullOrEmpty(SerialNumber))
            returnValue +=  "\r\nICAM: " + SerialNumber;

        return returnValue;
    }

    @Override
    public void _set_display(String display) {
        this.DisplayName = display;
    }

    public String[] _searchables() {
        // Holds the multi-line selection label, the guid and the unmasked identifier; the
        // identifier entry may be null.
        return new String[]{_displaySelect(), _id(), PersonIdentifier};
    }
    //endregion

    //region IPhotoDisplayItem

    @Override
    public void setImage(byte[] image) {

    }

    @Override
    public void setImageBase64(String imageBase64) {

    }

    @Override
    public byte[] getImage() {
        return new byte[0];
    }

    @Override
    public boolean hasImage() {
        return false;
    }

    @Override
    public String getPhotoUrl() {
        // Builds <baseUrl>/Visitors/FacialImageRaw with the edit date and a fixed "v" parameter.
        // Uri.Builder encodes each query value.
        Uri.Builder builder = Uri.parse(OpenItemData.getInstance().getBaseUrl())
                .buildUpon()
                .appendPath("Visitors")
                .appendPath("FacialImageRaw")
                .appendQueryParameter("LastEditDate", "" + DateHelper.getDateTimeFileNameFormatted(LastEditDate))
                .appendQueryParameter("v", "93");

        // UserGuid is the id when present; PersonIdentifier is used only when the guid is null or
        // empty.
        if(StringHelper.isNullOrEmpty(UserGuid))
            builder.appendQueryParameter("id", PersonIdentifier);
        else
            builder.appendQueryParameter("id", UserGuid);

        return builder.build().toString();
    }
    //endregion

    //region Expiry Methods

    public boolean hasExpiryDate() {
        // hasExpiryDate and isExpired look only at EndDate; the other expiry fields play no part.
        return EndDate != null;
    }

    public boolean isExpired() {
        if(EndDate == null)
            return false;

        // EndDate passes through setTimeToMidnight before the comparison, unlike the getDateUTC
        // conversion in isValidUser, so the two checks can disagree near the end date.
        Date endDate = DateHelper.setTimeToMidnight(EndDate);
        final Date currentDate = new Date();
        return currentDate.after(endDate);
    }

    public String getExpiryDateString() {
        // Returns an empty string, not null, when there is no EndDate.
        if(EndDate == null)
            return "";

        return DateHelper.getDateOnlyFormatted(EndDate);
    }
    //endregion

    //region Finger Print Methods
    public boolean hasFingerprints() {
        return !StringHelper.isNullOrEmpty(Finger1Template) || !StringHelper.isNullOrEmpty(Finger2Template);
    }

    public List<byte[]> getFingerTemplates() {
        // Returns zero, one or two byte arrays, with Finger1 before Finger2. A field is skipped
        // only when it is null or empty.
        List<byte[]> returnValue = new ArrayList<>();
        if(Finger1Template != null && Finger1Template.length() > 0) {
            // Try hex first, fall back to Base64
            try {
                byte[] template1 = BinUtils.hexStringToByteArray(Finger1Template);
                returnValue.add(template1);
            } catch(Exception e){
                byte[] template1 = Base64.decode(Finger1Template, Base64.DEFAULT);
                returnValue.add(template1);
            }
        }
        if(Finger2Template != null && Finger2Template.length() > 0) {
            // Try hex first, fall back to Base64
            try {
                byte[] template2 = BinUtils.hexStringToByteArray(Finger2Template);
                returnValue.add(template2);
            } catch(Exception e){
                byte[] template2 = Base64.decode(Finger2Template, Base64.DEFAULT);
                returnValue.add(template2);
            }
        }
        return returnValue;
    }
    //endregion

    //region Medical Certificate Contract
    public MedicalCertificateContract ToMedicalCertificateContract() {
        MedicalCertificateContract medicalCertificateContract = new MedicalCertificateContract();
        // DisplayName receives the _display() fallback (UserName when the name is empty), but
        // PersonIdentifierName gets the raw DisplayName, which may be null.
        medicalCertificateContract.DisplayName = _display();
        medicalCertificateContract.EmployeeNumber = UserName;
        medicalCertificateContract.MedicalExpiryDate = MedicalCertificateExpiryDate;
        medicalCertificateContract.PDPExpiryDate = PDPExpiryDate;
        medicalCertificateContract.InductionExpiryDate = InductionExpiryDate;
        medicalCertificateContract.PersonIdentifier = PersonIdentifier;
        medicalCertificateContract.PersonIdentifierName = DisplayName;

        return medicalCertificateContract;
    }
    //endregion

    //region CredentialBase Contract
    public CredentialBase toCredentialBase() {
        CredentialBase credentialBase = new CredentialBase();
        credentialBase.DisplayName = this._display();
        credentialBase.UserName = this.UserName;
        credentialBase.PersonIdentificationNumber = this.PersonIdentifier;
        // Every credential built here carries the fixed document type "OIUSER".
        credentialBase.DocumentType = "OIUSER";
        credentialBase.UserGroups = this.UserGroups;

        // The decoded templates are appended to the credential's Fingerprints list, so this path
        // can throw when the stored template text is neither hex nor Base64.
        if(this.hasFingerprints())
            credentialBase.Fingerprints.addAll(this.getFingerTemplates());

        return credentialBase;
    }
    //endregion

    @Override
    public int compareTo(final IDisplayItem o) {
        // Compares case-insensitively, so "alice" and "Alice" are equal. The _display() fallback
        // is used when either selection label is null.
        if(this._displaySelect() == null || o._displaySelect() == null)
            return this._display().compareToIgnoreCase(o._display());

        return this._displaySelect().compareToIgnoreCase(o._displaySelect());
    }

    public boolean isEqualsToPersonIdentfier(final String personIdentifier){
        // Null or empty input never matches. Otherwise it matches case-insensitively against the
        // identifier, the user name or the guid, and equalsIgnoreCase returns false when the
        // stored field is null.
        if(StringHelper.isNullOrEmpty(personIdentifier))
            return false;
        return personIdentifier.equalsIgnoreCase(realmGet$PersonIdentifier()) || personIdentifier.equalsIgnoreCase(realmGet$UserName()) || personIdentifier.equalsIgnoreCase(realmGet$UserGuid());
    }

    //region REALM MAGIC
    @Override
    public String realmGet$DisplayName() {
        // Each realmGet$ and realmSet$ method here only reads or writes the public field of the
        // same name, meeting the proxy interface; isEqualsToPersonIdentfier reads through these
        // getters.
        return DisplayName;
    }

    @Override
    public String realmGet$DisplayNameWithUserName() {
        return DisplayNameWithUserName;
    }

    @Override
    public String realmGet$SerialNumber() {
        return SerialNumber;
    }

    @Override
    public String realmGet$UserGuid() {
        return UserGuid;
    }

    @Override
    public String realmGet$UserName() {
        return UserName;
    }

    @Override
    public int realmGet$UserTypeID() {
        return UserTypeID;
    }

    @Override
    public Date realmGet$StartDate() {
        return StartDate;
    }

    @Override
    public Date realmGet$EndDate() {
        return EndDate;
    }

    @Override
    public String realmGet$PersonIdentifier() {
        return PersonIdentifier;
    }

    @Override
    public Date realmGet$LastEditDate() {
        return LastEditDate;
    }

    @Override
    public String realmGet$Position() {
        return Position;
    }

    @Override
    public String realmGet$UserGroups() {
        return UserGroups;
    }

    @Override
    public Date realmGet$PDPExpiryDate() {
        return PDPExpiryDate;
    }

    @Override
    public Date realmGet$InductionExpiryDate() {
        return InductionExpiryDate;
    }

    @Override
    public Boolean realmGet$Vaccinated() {
        return this.Vaccinated;
    }

    @Override
    public Date realmGet$MedicalCertificateExpiryDate() {
        return this.MedicalCertificateExpiryDate;
    }

    @Override
    public String realmGet$EmailAddress() {
        return this.EmailAddress;
    }

    @Override
    public String realmGet$ContactTel() {
        return this.ContactTel;
    }

    @Override
    public Date realmGet$CovidScreeningPassedDateTime() {
        return this.CovidScreeningPassedDateTime;
    }

    @Override
    public void realmSet$CovidScreeningPassedDateTime(final Date value) {
        this.CovidScreeningPassedDateTime = value;
    }

    @Override
    public String realmGet$PrincipalID() {
        return this.PrincipalID;
    }

    @Override
    public String realmGet$Finger1Template() {
        return this.Finger1Template;
    }

    @Override
    public String realmGet$Finger2Template() {
        return this.Finger2Template;
    }

    @Override
    public Date realmGet$InductionStartTime() {
        return this.InductionStartTime;
    }

    @Override
    public Date realmGet$InductionEndTime() {
        return this.InductionEndTime;
    }

    @Override
    public Date realmGet$PPEIssueDateTime() {
        return this.PPEIssueDateTime;
    }

    @Override
    public Date realmGet$TermsAndConditionsTime() { return this.TermsAndConditionsTime; }

    @Override
    public void realmSet$PPEIssueDateTime(final Date value) {this.PPEIssueDateTime = value;}

    @Override
    public void realmSet$DisplayName(String value) {
        this.DisplayName = value;
    }

    @Override
    public void realmSet$DisplayNameWithUserName(String value) {
        this.DisplayNameWithUserName = value;
    }

    @Override
    public void realmSet$SerialNumber(String value) {
        this.SerialNumber = value;
    }

    @Override
    public void realmSet$UserGuid(String value) {
        this.UserGuid = value;
    }

    @Override
    public void realmSet$UserName(String value) {
        this.UserName = value;
    }

    @Override
    public void realmSet$UserTypeID(int value) {
        this.UserTypeID = value;
    }

    @Override
    public void realmSet$StartDate(Date value) {
        this.StartDate = value;
    }

    @Override
    public void realmSet$EndDate(Date value) {
        this.EndDate = value;
    }

    @Override
    public void realmSet$PersonIdentifier(String value) {
        this.PersonIdentifier = value;
    }

    @Override
    public void realmSet$LastEditDate(Date value) {
        this.LastEditDate = value;
    }

    @Override
    public void realmSet$Position(String value) {
        this.Position = value;
    }

    @Override
    public void realmSet$UserGroups(String value) {
        this.UserGroups = value;
    }

    @Override
    public void realmSet$PDPExpiryDate(Date value) {
        this.PDPExpiryDate = value;
    }

    @Override
    public void realmSet$InductionExpiryDate(Date value) {
        this.InductionExpiryDate = value;
    }

    @Override
    public void realmSet$Vaccinated(Boolean value) {
        this.Vaccinated = value;
    }

    @Override
    public void realmSet$MedicalCertificateExpiryDate(Date value) {
        this.MedicalCertificateExpiryDate = value;
    }

    @Override
    public void realmSet$EmailAddress(String value) {
        this.EmailAddress = value;
    }

    @Override
    public void realmSet$ContactTel(String value) {
        this.ContactTel = value;
    }

    @Override
    public void realmSet$PrincipalID(String value) {
        this.PrincipalID = value;
    }

    @Override
    public void realmSet$Finger1Template(String value) {
        this.Finger1Template = value;
    }

    @Override
    public void realmSet$Finger2Template(String value) {
        this.Finger2Template = value;
    }

    @Override
    public void realmSet$InductionStartTime(Date value) {
        this.InductionStartTime = value;
    }

    @Override
    public void realmSet$InductionEndTime(Date value) {
        this.InductionEndTime = value;
    }

    @Override
    public void realmSet$TermsAndConditionsTime(final Date value){this.TermsAndConditionsTime=value;}
    //endregion
}
