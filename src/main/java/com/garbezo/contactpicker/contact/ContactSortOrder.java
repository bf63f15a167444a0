package com.garbezo.contactpicker.contact;

/** The order of the picker's list; AUTOMATIC sorts by display name. */
public enum ContactSortOrder {
    AUTOMATIC
}
