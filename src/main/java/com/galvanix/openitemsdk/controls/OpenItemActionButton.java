/*
 * Pairs a dialog button's label with the callback it runs; both are set once in the constructor
 * and the getters return them as given.
 */
package com.galvanix.openitemsdk.controls;

/**
 * A dialog button: its label and its action.
 */
public class OpenItemActionButton {

    private final String mLabel;
    private final OnActionCallback mOnClickHandler;

    public OpenItemActionButton(String label, OnActionCallback onClickHandler) {
        mLabel = label;
        mOnClickHandler = onClickHandler;
    }

    public String getLabel() {
        return mLabel;
    }

    public OnActionCallback getOnClickHandler() {
        return mOnClickHandler;
    }
}
