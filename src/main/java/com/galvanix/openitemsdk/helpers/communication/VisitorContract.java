/*
 * Holds one visitor record and builds the strings shown for it: a multi-line display label,
 * surname and initials split from the name, and photo URLs chosen from several photo guids. It
 * works as a display item through _id, _display and _displaySelect, where _displaySelect is the
 * same as getDisplayName. toSecurityCheckVisitorContract copies this record into a
 * SecurityCheckVisitorContract through JSONHelper and then gives it a key. The base URL and
 * identifier masking come from the shared OpenItemData singleton.
 */
package com.galvanix.openitemsdk.helpers.communication;

import android.net.Uri;

import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.helpers.CredentialBase;
import com.galvanix.openitemsdk.helpers.DateHelper;
import com.galvanix.openitemsdk.helpers.JSONHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;

import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.UUID;

public class VisitorContract implements IPhotoDisplayItem, IVaccinatedDisplayItem {

    //region Visitor Mapping
    @PrimaryKey
    public String VisitorGuid;
    public String VisitorName;
    public String PersonIdentifier;
    public String PersonIdentifierType;
    public String Company;
    public String Gender;
    public String TransporterID;
    public String TransporterName;
    /**
     * Read by issueMask: empty or starting with "yes" means true.
     */
    public String IssueMask;
    public Date PermitExpiryDate;
    public String TagBarcode;
    public CaseContract EntranceCaseContract;
    public VisitorScheduleContract Schedule;
    public VisitorScheduleContract[] Schedules;
    public int EnumVisitorType;
    public String FacialImage;
    public String PhotoUrl;
    public String FacialTemplatePhotoGuid;
    public String NPRFacialTemplatePhotoGuid;
    public String NPRPhotoGuid;
    public String FingerPrintTemplateGuid;
    public String Comments;
    public String ContactNumber;
    public String CountryCode;
    public String ParentVisitorGuid;
    public String DocumentType;
    public Date LastEditDate;
    public int VisitorTypeID;
    public Boolean Undesired;
    public Boolean Blocked;
    /**
     * Nullable; isVaccinated treats null as false.
     */
    public Boolean Vaccinated;
    public String getDisplayName() {
        // Lines are joined with "\r\n", and an empty part adds nothing. Gender "Unknown" in any
        // case is left out, and DocumentType appears only when CredentialBase.isBasicDocumentType
        // accepts it. Example: name "Sam", Gender "unknown", Company "Acme" gives "Sam\r\nAcme".
        String combinedString = "";
        if(!StringHelper.isNullOrEmpty(VisitorName))
            combinedString += VisitorName;
        if(!StringHelper.isNullOrEmpty(PersonIdentifier))
            combinedString += "\r\n" + OpenItemData.getInstance().getMaskedPersonIdentifier(PersonIdentifier);
        if(!StringHelper.isNullOrEmpty(Gender) && !"Unknown".equalsIgnoreCase(Gender))
            combinedString +=  "\r\n" + Gender;
        if(CredentialBase.isBasicDocumentType(DocumentType))
            combinedString += "\r\n" + DocumentType;
        if(!StringHelper.isNullOrEmpty(Company))
            combinedString += "\r\n" + Company;

        return combinedString;
    }
    //endregion

    public SecurityCheckVisitorContract toSecurityCheckVisitorContract(final String securityCheckID){
        final SecurityCheckVisitorContract securityCheckVisitorContract = new SecurityCheckVisitorContract();
        // The copy must run first, because the key below reads PersonIdentifier back from the new
        // contract.
        JSONHelper.updateFrom(securityCheckVisitorContract, this);
        // With no check ID the key is a random UUID. Otherwise it is "<id>_<identifier>", e.g.
        // "SC1" and "8001" give "SC1_8001".
        if(StringHelper.isNullOrEmpty(securityCheckID))
            securityCheckVisitorContract.realmSet$SecurityChecksVisitorUniqueKey(UUID.randomUUID().toString());
        else
            securityCheckVisitorContract.realmSet$SecurityChecksVisitorUniqueKey(securityCheckID + "_" + securityCheckVisitorContract.realmGet$PersonIdentifier());
        
        return securityCheckVisitorContract;
    }

    @Override
    public boolean isVaccinated() {
        return this.Vaccinated != null && this.Vaccinated;
    }

    public void setIssueMask(final String value) {
        this.IssueMask = value;
    }

    public boolean issueMask(){
        // Defaults to true when no value is set. Example: "Yes please" gives true, "No" gives
        // false.
        return StringHelper.isNullOrEmpty(this.IssueMask) || StringHelper.startWithIgnoreCase(this.IssueMask, "yes");
    }

    public String getSurname(){
        String returnValue = "";
        if(!StringHelper.isNullOrEmpty(this.VisitorName)) {
            // Splits on runs of whitespace. "Anna Marie Smith" gives "Smith". A name made only of
            // spaces splits to an empty array, so the index -1 access throws, is caught, and "" is
            // returned.
            final String[] names = this.VisitorName.split("\\s+");
            if(names == null)
                return returnValue;
            try {
                returnValue = names[names.length - 1];
            }catch(final Exception ex){}
        }
        return returnValue;
    }

    public String getInitials(){
        String returnValue = "";
        if(!StringHelper.isNullOrEmpty(this.VisitorName)) {
            final String[] names = this.VisitorName.split("\\s+");
            if(names == null)
                return returnValue;
            for(final String namePart : names){
                try {
                    // Takes the first character of each word, keeping its case, so "Anna marie
                    // Smith" gives "AmS". Leading whitespace gives an empty first word whose
                    // charAt throws, and that word is skipped.
                    returnValue += namePart.charAt(0);
                }catch(final Exception ex){}
            }
        }
        return returnValue;
    }

    //region IPhotoDisplayItem
    public boolean hasImage() {
        // Looks only at FacialTemplatePhotoGuid, even though getPhotoUrl can still build a URL
        // from the other guids or the identifier.
        return !StringHelper.isNullOrEmpty(FacialTemplatePhotoGuid);
    }
    public byte[] getImage() {
        return new byte[] {};
    }
    public void setImage(byte[] image) { }
    public void setImageBase64(String base64) { }
    public String getFacialUrl() {
        // FacialTemplatePhotoGuid wins over NPRFacialTemplatePhotoGuid. The guid and date are
        // joined into the URL as-is, and "" is returned when neither guid is set.
        if(!StringHelper.isNullOrEmpty(FacialTemplatePhotoGuid))
            return OpenItemData.getInstance().getBaseUrl() + "/Data/Image.ashx?DrawImageType=Photo&PhotoGuid=" + FacialTemplatePhotoGuid  + "&LastEditDate=" + DateHelper.getDateTimeFileNameFormatted(LastEditDate);
        if(!StringHelper.isNullOrEmpty(NPRFacialTemplatePhotoGuid))
            return OpenItemData.getInstance().getBaseUrl() + "/Data/Image.ashx?DrawImageType=Photo&PhotoGuid=" + NPRFacialTemplatePhotoGuid  + "&LastEditDate=" + DateHelper.getDateTimeFileNameFormatted(LastEditDate);

        return "";
    }
    public String getPhotoUrl() {
        // Same order as getFacialUrl, then NPRPhotoGuid, and last a FacialImageRaw URL keyed by
        // PersonIdentifier with httpstatuscode=true. Returns "" when all four are empty.
        if(!StringHelper.isNullOrEmpty(FacialTemplatePhotoGuid))
            return OpenItemData.getInstance().getBaseUrl() + "/Data/Image.ashx?DrawImageType=Photo&PhotoGuid=" + FacialTemplatePhotoGuid  + "&LastEditDate=" + DateHelper.getDateTimeFileNameFormatted(LastEditDate);
        if(!StringHelper.isNullOrEmpty(NPRFacialTemplatePhotoGuid))
            return OpenItemData.getInstance().getBaseUrl() + "/Data/Image.ashx?DrawImageType=Photo&PhotoGuid=" + NPRFacialTemplatePhotoGuid  + "&LastEditDate=" + DateHelper.getDateTimeFileNameFormatted(LastEditDate);
        if(!StringHelper.isNullOrEmpty(NPRPhotoGuid))
            return OpenItemData.getInstance().getBaseUrl() + "/Data/Image.ashx?DrawImageType=Photo&PhotoGuid=" + NPRPhotoGuid  + "&LastEditDate=" + DateHelper.getDateTimeFileNameFormatted(LastEditDate);
        if(!StringHelper.isNullOrEmpty(PersonIdentifier)) {
            return Uri.parse(OpenItemData.getInstance().getBaseUrl())
                    .buildUpon()
                    .appendPath("Visitors")
                    .appendPath("FacialImageRaw")
                    .appendQueryParameter("id", "" + PersonIdentifier)
                    .appendQueryParameter("LastEditDate", "" + DateHelper.getDateTimeFileNameFormatted(LastEditDate))
                    .appendQueryParameter("httpstatuscode", "true")
                    .appendQueryParameter("v", "6.6.81")
                    .build().toString();
        }

        return "";
    }
    //endregion

    //region IDisplayItem
    /**
     * _id
     * @return Unique ID of the visitor
     */
    public String _id() {
        return VisitorGuid;
    }

    /**
     * _displaySelect
     * @return Selectable string value
     */
    public String _displaySelect() {
        return getDisplayName();
    }

    /**
     * _display
     * @return Display Name
     */
    public String _display() {
        // Returns VisitorName as stored, which may be null, while _displaySelect returns the
        // multi-line getDisplayName text.
        return VisitorName;
    }
    public void _set_display(String display) {
        this.VisitorName = display;
    }

    public int compareTo(IDisplayItem iDisplayItem) {
        return 0;
    }
    //endregion


}
