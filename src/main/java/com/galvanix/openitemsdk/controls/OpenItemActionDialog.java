package com.galvanix.openitemsdk.controls;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.galvanix.openitemsdk.R;
import com.galvanix.openitemsdk.helpers.ExceptionHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.UIHelper;
import com.galvanix.openitemsdk.utils.Crashlytics;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Dialog fragment with a title, a message, an optional image and up to three actions plus dismiss.
 */
public class OpenItemActionDialog extends DialogFragment {

    private static final String TAG = "ActionDialog";

    // Buttons
    protected MaterialButton btnActionDialogDismiss;
    protected MaterialButton btnActionDialogPrimaryAction;
    protected MaterialButton btnActionDialogSecondaryAction;
    protected MaterialButton btnActionDialogTertiaryAction;
    protected TextView tvActionDialogTitle;
    protected TextView tvActionDialogMessage;
    protected String title = "";
    protected String message = "";
    protected View mView = null;
    protected boolean mCancelOnTouchOutside = false;
    protected boolean mShowing = false;
    protected boolean mShowHideDimiss = true;

    // Main Icon
    protected ImageView ivDrawable;
    protected Drawable mDrawable;
    protected String mDrawableUrl;
    protected FrameLayout mImageContainer;

    // Action
    protected OpenItemActionButton action;
    protected OpenItemActionButton dismiss;
    protected OpenItemActionButton secondaryAction;
    protected OpenItemActionButton tertiaryAction;

    /**
     * A value above zero starts a countdown on the primary button once the view is built. Zero or
     * a negative value disables it.
     */
    private int seconds = 0;
    private CountDownTimer mTimer;
    protected Dialog mDialog;

    protected int mMessageSize;

    // Customized context
    protected FragmentActivity ctx;

    protected DialogInterface.OnDismissListener mOnDismissListener;

    public OpenItemActionDialog() {
    }

    /**
     * Constructor used by the Builder
     */
    private OpenItemActionDialog(FragmentActivity context) {
        ctx = context;
    }


    void onSecondaryAction(View v) {
        if (secondaryAction.getOnClickHandler() != null) {
            secondaryAction.getOnClickHandler().onClick(this, v);
        }
    }

    void onTertiaryAction(View v) {
        if (tertiaryAction.getOnClickHandler() != null) {
            tertiaryAction.getOnClickHandler().onClick(this, v);
        }
    }


    /**
     * Creates the dialog and applies the cancel settings
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back-press cancel is always on. Canceling by touching outside follows
        // mCancelOnTouchOutside, which defaults to false.
        mDialog = super.onCreateDialog(savedInstanceState);

        // TODO: Implement mCancelable
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(mCancelOnTouchOutside);  // TODO: Implement preference on this to allow to dismiss on dimiss click
        return mDialog;
    }

    /**
     * Sets the dialog style
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before onCreateDialog builds the dialog, or it would not
        // apply.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_ActionDialog);
    }

    /**
     * Inflates and binds the dialog views
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because DialogFragment attaches the returned view itself.
        View view = inflater.inflate(R.layout.openitem_dialog_action, container, false);

        if (view != null) {
            // Any failure while binding is reported, and the partly bound view is still returned.
            try {
                // Binding the views and their click actions
                mImageContainer = view.findViewById(R.id.frameLayout);
                tvActionDialogTitle = view.findViewById(R.id.tvActionDialogTitle);
                btnActionDialogDismiss = view.findViewById(R.id.btnActionDialogCancel);
                // A dismiss handler replaces the default close entirely. The handler has to call
                // dismiss() itself if the dialog should close.
                btnActionDialogDismiss.setOnClickListener(v -> {
                            // Check If we have dismiss as handled override the dismiss
                            // if not just dismissed the dialog
                            if (dismiss != null && dismiss.getOnClickHandler() != null) {
                                dismiss.getOnClickHandler().onClick(OpenItemActionDialog.this, v);
                            } else {
                                // Otherwise this default dismiss button will work as expected
                                dismiss();
                            }
                        }
                );

                btnActionDialogPrimaryAction = view.findViewById(R.id.btnActionDialogPrimaryAction);
                btnActionDialogPrimaryAction.setOnClickListener(v -> {
                    // Only the handler is null-checked. The button is hidden when there is no
                    // primary action, so a click implies action is set.
                    if (action.getOnClickHandler() != null) {
                        action.getOnClickHandler().onClick(OpenItemActionDialog.this, v);
                    }
                });

                btnActionDialogSecondaryAction = view.findViewById(R.id.btnActionDialogSecondaryAction);
                btnActionDialogSecondaryAction.setOnClickListener(v -> onSecondaryAction(v));

                btnActionDialogTertiaryAction = view.findViewById(R.id.btnActionDialogTertiaryAction);
                btnActionDialogTertiaryAction.setOnClickListener(v -> onTertiaryAction(v));

                tvActionDialogMessage = view.findViewById(R.id.tvActionDialogMessage);

                ivDrawable = view.findViewById(R.id.ivDrawable);

                // Setting Title and description
                tvActionDialogTitle.setText(title);
                tvActionDialogMessage.setText(message);

                // Modify message size if needed
                if (mMessageSize != 0) {
                    tvActionDialogMessage.setTextSize(mMessageSize);
                }

                // Poner drawable si lo tenemos.
                // Local will win, if none will use remote. If remote is none nothing will be shown
                if (mDrawable != null) {
                    ivDrawable.setImageDrawable(mDrawable);
                } else if (!StringHelper.isNullOrEmpty(mDrawableUrl)) {
                    Glide.with(ivDrawable.getContext()).load(mDrawableUrl).into(ivDrawable);
                } else {
                    mImageContainer.setVisibility(View.GONE);
                }

                // Here handle visibility of buttons depending if we asociate an action handler or not
                // Since primary action is the most important will use this as template
                if (getPrimaryAction() != null) {
                    btnActionDialogPrimaryAction.setVisibility(View.VISIBLE);
                    btnActionDialogPrimaryAction.setText(getPrimaryAction().getLabel());

                    // Updating
                    if (seconds > 0) {
                        setPrimaryActionTextWithTimer();
                    }
                } else {
                    btnActionDialogPrimaryAction.setVisibility(View.GONE);
                }

                // Read only while the view is being built. Changing the flag later does not affect
                // a dialog that is already shown.
                if (mShowHideDimiss) {
                    btnActionDialogDismiss.setVisibility(View.VISIBLE);
                    btnActionDialogDismiss.setEnabled(true);
                } else {
                    btnActionDialogDismiss.setVisibility(View.GONE);
                    btnActionDialogDismiss.setEnabled(false);
                }

                // Handlking secondary button
                if (getSecondaryAction() != null) {
                    btnActionDialogSecondaryAction.setVisibility(View.VISIBLE);
                    btnActionDialogSecondaryAction.setText(getSecondaryAction().getLabel());
                } else {
                    btnActionDialogSecondaryAction.setVisibility(View.GONE);
                }


                // Setting tertiary action
                if (getTertiaryAction() != null) {
                    btnActionDialogTertiaryAction.setVisibility(View.VISIBLE);
                    btnActionDialogTertiaryAction.setText(getTertiaryAction().getLabel());

                } else {
                    btnActionDialogTertiaryAction.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                ExceptionHelper.handleException(getContext(), e);
            }
        }
        return view;
    }

    private void setPrimaryActionTextWithTimer() {
         // An AtomicInteger lets the anonymous timer change a captured counter, since captured
         // locals must be effectively final.
         AtomicInteger counter = new AtomicInteger(seconds);
        // With seconds = 5 the label counts down from "Label (5)", one tick per second. A timer of
        // an earlier showing is cancelled, so only this one can auto-click.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new CountDownTimer(1000L * seconds, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The label is rebuilt from getLabel() on each tick, so the count suffixes never
                // stack up.
                String label = getPrimaryAction().getLabel();
                label += (" (" + counter.getAndDecrement() + ")");
                btnActionDialogPrimaryAction.setText(label);
            }

            @Override
            public void onFinish() {
                // The countdown is not cancelled when the dialog stops; only the final auto-click
                // checks mShowing, which onStart sets again. The primary handler must be non-null
                // and must accept a null View.
                if (mShowing) {
                    getPrimaryAction().getOnClickHandler().onClick(OpenItemActionDialog.this, null);
                }
            }
        }.start();
    }

    /**
     * Set by custom Builder
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Set by custom Builder
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Sets Dismiss button
     */
    public void setDismissAction(OpenItemActionButton dismiss) {
        this.dismiss = dismiss;
    }


    public void setPrimaryAction(final OpenItemActionButton action) {
        this.action = action;
    }

    public OpenItemActionButton getPrimaryAction() {
        return this.action;
    }

    public OpenItemActionButton getSecondaryAction() {
        return this.secondaryAction;
    }

    public void setSecondaryAction(final OpenItemActionButton action) {
        this.secondaryAction = action;
    }

    /**
     * Takes effect only if set before the view is created.
     */
    public void setCloseAfterSeconds(int sec) {
        this.seconds = sec;
    }

    @Override
    public Context getContext() {
        // Returns the Builder's activity rather than the host. An instance made by the no-arg
        // constructor, as when the activity is recreated, answers its host.
        if (ctx != null) {
            return ctx;
        }

        return super.getContext();
    }

    public void show() {

        // mShowing blocks a second show until onStop resets it.
        if (!mShowing) {
            if (!UIHelper.isFinishingOrNull(ctx)) {
                // Show the dialog fragment
                Log.d(TAG, "Context: " + ctx + " isFinishing: " + ctx.isFinishing());
                FragmentManager fm = ctx.getSupportFragmentManager();
                // Skips showing once the activity is finishing or the FragmentManager state is
                // saved, because committing a fragment after state is saved throws
                // IllegalStateException.
                if (!ctx.isFinishing() && !fm.isStateSaved()) {
                    Log.d(TAG, " State Saved: " + fm.isStateSaved());
                    this.show(fm, TAG);
                    mShowing = true;
                }
            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Back in the foreground the dialog is showing again: the timer's auto-click and the
        // guard in show() hold once more.
        mShowing = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Resetting here allows show() to be called again, and it stops the timer's auto-click.
        mShowing = false;
    }

    /**
     * Sets tertiary action button
     */
    public void setTertiaryAction(final OpenItemActionButton action) {
        this.tertiaryAction = action;
    }

    /**
     * Will hide the dimiss button
     */
    public void hideDismiss() {
        // Before the view exists this sets the flag, so the button is created hidden and disabled.
        // Afterwards it only hides the button and leaves it enabled.
        if (btnActionDialogDismiss != null) {
            btnActionDialogDismiss.setVisibility(View.GONE);
        } else {
            mShowHideDimiss = false;
        }
    }


    /**
     * Dismisses while the activity is alive and notifies the listener
     */
    @Override
    public void onDismiss(DialogInterface dialog) {

        // Dismiss only if is still attached and activity is not null (the host's, where the
        // activity was recreated)
        FragmentActivity host = ctx != null ? ctx : getActivity();
        if (host != null && !UIHelper.isFinishingOrNull(host) && !host.isDestroyed()) {
            // The framework dismiss handling runs only while the activity is alive. The listener
            // below is notified either way.
            super.onDismiss(dialog);
        }

        // Raise to listener
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }

    }

    /**
     * Sets the dismiss button as either shown and enabled or hidden and disabled
     */
    protected void setShowHideDimss(boolean showHide) {
        this.mShowHideDimiss = showHide;
    }

    /**
     * Allows Cancelation on Dialog Tapped outside
     */
    public void setAllowDimissOnOutsideClick(boolean canceled) {
        // Must be set before onCreateDialog runs to have any effect.
        this.mCancelOnTouchOutside = canceled;
    }

    /**
     * Set the On Dimiss Listener when there is somethign special we want to do
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.mOnDismissListener = onDismissListener;
    }

    /**
     * Set's the drawable that will be shown on top of dialog
     */
    public void setDrawable(String url) {
        // Used only when no Drawable is set, because a local drawable takes precedence.
        this.mDrawableUrl = url;
    }

    /**
     * Set's drawable in the dialog
     */
    public void setDrawable(Drawable drawable) {
        mDrawable = drawable;
    }

    /**
     * Sets the drawable to be shown when dialog is opened
     */
    public void setDrawable(int resourceInt) {
        // Needs ctx to load the resource. Without ctx nothing is set, and a failed lookup is
        // recorded rather than thrown.
        try {
            if (ctx != null) {
                mDrawable = ctx.getResources().getDrawable(resourceInt);
            }
        } catch (Exception ex) {
            Crashlytics.getInstance().recordException(TAG, "[setDrawable] Exception: " + ex.getMessage(), ex);
        }
    }

    /**
     * Modify message size
     */
    public void setMessageSize(int size) {
        // Zero keeps the layout's text size. Any other value goes to setTextSize, which uses sp
        // units.
        mMessageSize = size;
    }

    public OpenItemActionButton getTertiaryAction() {
        return tertiaryAction;
    }

    /**
     * Creates an instance of dialog action
     */
    public static class Builder {

        // Using fragment
        private OpenItemActionDialog mInstance;

        /**
         * Every setter writes into this single instance, so calling create() twice returns the
         * same dialog.
         */
        public Builder(FragmentActivity ctx) {
            mInstance = new OpenItemActionDialog(ctx);
        }

        public Builder setTitle(String title) {
            mInstance.setTitle(title);
            return this;
        }

        /**
         * Set Message size
         */
        public Builder setMessageSize(int size) {
            mInstance.setMessageSize(size);
            return this;
        }

        public Builder setPrimaryAction(final OpenItemActionButton action) {
            mInstance.setPrimaryAction(action);
            return this;
        }

        /**
         * Sets the drawable via url , this is an image that can be shown on top of dialog
         */
        public Builder setDrawable(String url) {
            mInstance.setDrawable(url);
            return this;
        }

        /**
         * Sets the drawable from drawable on the dialog
         */
        public Builder setDrawable(Drawable drawable) {
            mInstance.setDrawable(drawable);
            return this;
        }

        /**
         * Sets the drawable resource on the dialog
         */
        public Builder setDrawable(int resourceInt) {
            mInstance.setDrawable(resourceInt);
            return this;
        }


        /**
         * Set Secondary Call to Action
         */
        public Builder setSecondaryAction(final OpenItemActionButton action) {
            mInstance.setSecondaryAction(action);
            return this;
        }

        /**
         * Set Dismiss Action
         */
        public Builder setDismissAction(final OpenItemActionButton action) {
            mInstance.setDismissAction(action);
            return this;
        }

        public Builder setMessage(String message) {
            mInstance.setMessage(message);
            return this;
        }

        /**
         * Hides the dimiss button and removes the functionality of dimiss from it
         */
        public Builder hideDimiss() {
            // Hides and disables the dismiss button when the view is built.
            mInstance.setShowHideDimss(false);
            return this;
        }


        /**
         * Set Tertiary Call to Action
         */
        public Builder setTertiaryAction(final OpenItemActionButton action) {
            mInstance.setTertiaryAction(action);
            return this;
        }

        public Builder setAllowDimissOnOutsideClick(boolean allow) {
            mInstance.setAllowDimissOnOutsideClick(allow);
            return this;
        }

        /**
         * Returns the built dialog
         */
        public OpenItemActionDialog create() {
            return mInstance;
        }


    }
}
