package com.galvanix.accesscontrol.modules.inbox.lib.actions;

import android.view.View;

import androidx.annotation.DrawableRes;

/**
 * A button of ActionsAdapter: its icon, its label and what a tap does (nothing when null).
 */
public class UIAction {

    @DrawableRes
    private final int mIcon;
    private final CharSequence mLabel;
    private final View.OnClickListener mListener;

    public UIAction(@DrawableRes int icon, CharSequence label, View.OnClickListener listener) {
        mIcon = icon;
        mLabel = label;
        mListener = listener;
    }

    @DrawableRes
    public int getIcon() {
        return mIcon;
    }

    public CharSequence getLabel() {
        return mLabel;
    }

    public View.OnClickListener getListener() {
        return mListener;
    }
}
