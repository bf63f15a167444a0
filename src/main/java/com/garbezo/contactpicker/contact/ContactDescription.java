package com.garbezo.contactpicker.contact;

/** What the picker shows under each contact's name. */
public enum ContactDescription {
    ADDRESS
}
