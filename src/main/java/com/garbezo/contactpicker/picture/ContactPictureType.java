package com.garbezo.contactpicker.picture;

/** The shape of the contact badge in the picker's list. */
public enum ContactPictureType {
    ROUND
}
