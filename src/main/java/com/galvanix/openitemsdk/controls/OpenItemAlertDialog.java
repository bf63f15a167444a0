/*
 * Builds alert dialogs by chaining setters on a Builder that holds one OpenItemAlertDialog and
 * forwards each value to the setter that OpenItemActionDialog provides, then create returns that
 * configured instance.
 */
package com.galvanix.openitemsdk.controls;

import androidx.fragment.app.FragmentActivity;

/**
 * An OpenItemActionDialog for alerts, built with its own Builder so that the chain keeps its type.
 */
public class OpenItemAlertDialog extends OpenItemActionDialog {

    public OpenItemAlertDialog() {
    }

    /**
     * Stores the activity in ctx, a field inherited from OpenItemActionDialog; only the Builder
     * can use this constructor.
     */
    private OpenItemAlertDialog(FragmentActivity context) {
        ctx = context;
    }

    public static class Builder {

        /**
         * Every setter writes straight into this one instance, so calling create twice returns the
         * same object, and a setter called after create still changes it.
         */
        private final OpenItemAlertDialog mInstance;

        public Builder(FragmentActivity ctx) {
            mInstance = new OpenItemAlertDialog(ctx);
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

        public Builder setPrimaryAction(OpenItemActionButton action) {
            mInstance.setPrimaryAction(action);
            return this;
        }

        public Builder hideDimiss() {
            // Passes false, so the dialog is built without its dismiss button.
            mInstance.setShowHideDimss(false);
            return this;
        }

        public Builder setCloseAfterSeconds(int seconds) {
            mInstance.setCloseAfterSeconds(seconds);
            return this;
        }

        public OpenItemAlertDialog create() {
            return mInstance;
        }
    }
}
