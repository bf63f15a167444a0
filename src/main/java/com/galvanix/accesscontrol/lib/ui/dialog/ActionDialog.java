/*
 * Builder creates one ActionDialog holding the activity, passes each setting straight to the SDK
 * dialog's setters, and then hands back that same instance from create.
 */
package com.galvanix.accesscontrol.lib.ui.dialog;

import androidx.fragment.app.FragmentActivity;

import com.galvanix.openitemsdk.controls.OpenItemActionDialog;

/**
 * The app's name for the SDK's OpenItemActionDialog, built with ActionDialogButtons.
 */
public class ActionDialog extends OpenItemActionDialog {

    public ActionDialog() {
    }

    /**
     * Only the builder uses this constructor; it stores the activity in the SDK's ctx field.
     */
    private ActionDialog(FragmentActivity context) {
        ctx = context;
    }

    public static class Builder {

        /**
         * Each setting lands on this dialog as its setter runs, not at create time.
         */
        private final ActionDialog mInstance;

        public Builder(FragmentActivity ctx) {
            mInstance = new ActionDialog(ctx);
        }

        public Builder setTitle(String title) {
            mInstance.setTitle(title);
            return this;
        }

        public Builder setMessage(String message) {
            mInstance.setMessage(message);
            return this;
        }

        public Builder setDrawable(int resourceInt) {
            mInstance.setDrawable(resourceInt);
            return this;
        }

        public Builder setPrimaryAction(ActionDialogButton action) {
            mInstance.setPrimaryAction(action);
            return this;
        }

        public Builder setSecondaryAction(ActionDialogButton action) {
            mInstance.setSecondaryAction(action);
            return this;
        }

        /**
         * Passes false to the SDK's setShowHideDimss; no call here turns it back on.
         */
        public Builder hideDimiss() {
            mInstance.setShowHideDimss(false);
            return this;
        }

        public Builder setAllowDimissOnOutsideClick(boolean allow) {
            mInstance.setAllowDimissOnOutsideClick(allow);
            return this;
        }

        /**
         * Returns the same instance on every call, so setters used after create still change that
         * dialog, and a second create gives no new one.
         */
        public ActionDialog create() {
            return mInstance;
        }
    }
}
