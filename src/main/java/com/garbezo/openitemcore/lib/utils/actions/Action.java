/*
 * Pairs a label with a click listener so that SnackbarHelper can attach both through setAction in
 * one call.
 */
package com.garbezo.openitemcore.lib.utils.actions;

import android.view.View;

/**
 * A labelled action, such as a snackbar's button.
 */
public class Action {

    private final String mLabel;
    private final View.OnClickListener mListener;

    public Action(String label, View.OnClickListener listener) {
        mLabel = label;
        mListener = listener;
    }

    public String getLabel() {
        return mLabel;
    }

    public View.OnClickListener getListener() {
        return mListener;
    }
}
