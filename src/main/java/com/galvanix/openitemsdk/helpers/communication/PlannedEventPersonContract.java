/*
 * Adapts a person tied to a planned event to the photo display interface: the display text is the
 * person's name, plus the attendance date when present, and the photo is fetched by URL rather
 * than held in memory.
 */
package com.galvanix.openitemsdk.helpers.communication;

import android.net.Uri;

import com.galvanix.openitemsdk.OpenItemSDK;
import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.helpers.DateHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;

import java.util.Date;

public class PlannedEventPersonContract implements IPhotoDisplayItem {

    public String PersonIdentifierType;
    public String PersonIdentifier;
    public String PersonIdentifierName;
    public String PersonGuid;
    public String PhotoGuid;
    public Date DateTimeAttended;

    /**
     * Joins name and date with CRLF, so an attended person shows on two lines and an unattended
     * one on one.
     */
    private String getEventDetails() {
        String sDetails = this.PersonIdentifierName;

        if (this.DateTimeAttended != null) {
            sDetails += "\r\n" + DateHelper.serializeDate(this.DateTimeAttended);
        }

        return sDetails;
    }

    /**
     * Builds baseUrl/Visitors/FacialImageRaw with httpstatuscode=true, the app version as v and
     * the identifier as id; Uri.Builder encodes the query values, and an empty identifier yields
     * "".
     */
    @Override
    public String getPhotoUrl() {
        if(StringHelper.isNullOrEmpty(PersonIdentifier) ) {
            return "";
        }

        //make url
        return Uri.parse(OpenItemData.getInstance().getBaseUrl()).buildUpon()
                .appendPath("Visitors")
                .appendPath("FacialImageRaw")
                .appendQueryParameter("httpstatuscode", "true")
                .appendQueryParameter("v", "" + OpenItemSDK.getApplicationVersionName())
                .appendQueryParameter("id", this.PersonIdentifier)
                .build().toString();
    }

    /**
     * No image data is kept: setters ignore input, getImage gives an empty array and hasImage
     * false, leaving getPhotoUrl as the image source.
     */
    @Override
    public void setImageBase64(String base64Image) {

    }

    @Override
    public byte[] getImage() {
        return new byte[0];
    }

    @Override
    public void setImage(byte[] bImage) {
    }

    @Override
    public boolean hasImage() {
        return false;
    }

    @Override
    public String _id() {
        return this.PersonIdentifier;
    }

    /**
     * Reports every pair as equal, so a stable sort keeps the incoming order.
     */
    @Override
    public int compareTo(IDisplayItem compareTo) {
        return 0;
    }

    @Override
    public String _displaySelect() {
        return this.getEventDetails();
    }

    @Override
    public String _display() {
        return this.getEventDetails();
    }

    @Override
    public void _set_display(String sDisplay) {
    }
}
