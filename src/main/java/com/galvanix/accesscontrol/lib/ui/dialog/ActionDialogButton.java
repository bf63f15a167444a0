package com.galvanix.accesscontrol.lib.ui.dialog;

import com.galvanix.accesscontrol.utils.OnActionCallback;
import com.galvanix.openitemsdk.controls.OpenItemActionButton;

/**
 * The app's name for the SDK's dialog button.
 */
public class ActionDialogButton extends OpenItemActionButton {

    public ActionDialogButton(String label, OnActionCallback onClickHandler) {
        super(label, onClickHandler);
    }
}
