/*
 * Defines a booking option for the Bookings screen. Subclasses say through register whether the
 * configuration shows them, supply their label and icon, and react to a click given the row's
 * anchor view and the BookingConfig. Labels and drawables are resolved from resource ids through
 * the fragment's context, falling back to the application context when the fragment has none.
 * ViewHolder renders a channel into a row and exposes the anchor for pop-ups; onActivityResult and
 * the OnResultListener let channels take part in the screen's results.
 */
package com.galvanix.accesscontrol.modules.booking.channels;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.AccessControlApplication;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.booking.BookingConfig;
import com.galvanix.accesscontrol.modules.booking.lib.BookingHelper;

/**
 * One way of booking on the Bookings screen: a row with a label, description and icon. register()
 * answers the channel when the configuration lists it, else null; onClick starts the booking.
 */
public abstract class BookingChannel {

    /**
     * The Bookings screen's fragment. Its activity and context are read on each use, so they can
     * be null while it is detached.
     */
    protected Fragment fragment;
    /**
     * Null until setOnResultListener is called, so a subclass that reports results must check it.
     */
    protected BookingHelper.OnResultListener mResultListener;

    public BookingChannel(Fragment fragment) {
        this.fragment = fragment;
    }

    public FragmentActivity getActivity() {
        return fragment.getActivity();
    }

    /** This channel when the configuration shows it, else null. */
    public abstract BookingChannel register();

    public abstract void onClick(View anchor, BookingConfig config);

    public abstract String getLabel();

    public abstract Drawable getDrawable();

    /**
     * Null by default, which hides the description line in the row.
     */
    public String getDescription() {
        return null;
    }

    private Context getContext() {
        Context context = fragment.getContext();
        // Falls back to the application context so that labels and drawables can still be resolved
        // when the fragment is not attached.
        return context != null ? context : AccessControlApplication.getAppContext();
    }

    public String getLabel(@StringRes int label) {
        return getContext().getString(label);
    }

    public Drawable getDrawable(@DrawableRes int drawable) {
        return ContextCompat.getDrawable(getContext(), drawable);
    }

    /** Every result of the Bookings screen; a channel acts on its own request codes only. */
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
    }

    /**
     * Returns this so that the call can be chained.
     */
    public BookingChannel setOnResultListener(BookingHelper.OnResultListener resultListener) {
        mResultListener = resultListener;
        return this;
    }

    /** A channel's row (R.layout.booking_channel). */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView mIcon;
        private final TextView mLabel;
        private final TextView mDescription;
        private final View mAnchor;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mIcon = itemView.findViewById(R.id.channel_icon);
            mLabel = itemView.findViewById(R.id.channel_label);
            mDescription = itemView.findViewById(R.id.channel_description);
            mAnchor = itemView.findViewById(R.id.channel_anchor);
        }

        public void bind(BookingChannel channel) {
            mLabel.setText(channel.getLabel());
            String description = channel.getDescription();
            mDescription.setText(description);
            // An empty string is treated like null; for example, "" leaves the row with only its
            // label and icon.
            mDescription.setVisibility(description == null || description.isEmpty() ? View.GONE : View.VISIBLE);
            mIcon.setImageDrawable(channel.getDrawable());
        }

        /**
         * The listener goes on the whole row, not only on the label.
         */
        public void setOnClickListener(View.OnClickListener listener) {
            itemView.setOnClickListener(listener);
        }

        /** The view a channel's pop-up anchors to. */
        public View getViewAnchor() {
            return mAnchor;
        }
    }
}
