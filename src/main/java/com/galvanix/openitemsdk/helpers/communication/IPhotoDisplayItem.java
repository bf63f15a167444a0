package com.galvanix.openitemsdk.helpers.communication;

/**
 * A display item with a photo, held as bytes or fetched from its URL.
 */
public interface IPhotoDisplayItem extends IDisplayItem {

    String getPhotoUrl();

    void setImageBase64(String base64);

    byte[] getImage();

    void setImage(byte[] image);

    boolean hasImage();
}
