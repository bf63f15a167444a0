package com.galvanix.openitemsdk.controls;

import android.view.View;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog button's action: gets the dialog (to dismiss it) and the button's view, which is null
 * when the action runs by itself (OpenItemActionDialog's auto close).
 */
public interface OnActionCallback {

    void onClick(DialogFragment fragment, View view);
}
