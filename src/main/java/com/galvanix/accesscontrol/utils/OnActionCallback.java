package com.galvanix.accesscontrol.utils;

/**
 * The app's name for the SDK's dialog button action (ActionDialogButton).
 */
public interface OnActionCallback extends com.galvanix.openitemsdk.controls.OnActionCallback {
}
