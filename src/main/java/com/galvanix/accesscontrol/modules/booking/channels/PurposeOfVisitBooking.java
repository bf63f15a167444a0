/*
 * A channel for one purpose of visit, chosen by its code. The label and description are exactly
 * what setPurposeOfBooking supplied, and the icon comes from a fixed switch on the code.
 * register() shows the channel only when the purpose list is non-empty and the code resolves to a
 * lookup item of type "MobileAppPreBook". Clicking opens DeliveriesAndCollectionsActivity with the
 * code. If the lookup item's tag info holds a non-empty "Disclaimer" entry, a Continue/Cancel
 * dialog is shown first. setPurposeOfBooking must run before register, getDrawable or onClick,
 * since all three read the code.
 */
package com.galvanix.accesscontrol.modules.booking.channels;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.lib.ui.dialog.ActionDialog;
import com.galvanix.accesscontrol.lib.ui.dialog.ActionDialogButton;
import com.galvanix.accesscontrol.modules.booking.BookingConfig;
import com.galvanix.accesscontrol.modules.booking.channels.deliveries.DeliveriesAndCollectionsActivity;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.LookupItemContract;
import com.galvanix.openitemsdk.repositories.LookupItemRepository;
import com.galvanix.openitemsdk.utils.Crashlytics;

import java.util.HashMap;
import java.util.Map;

public class PurposeOfVisitBooking extends BookingChannel {
    public static final String TAG = "PurposeOfVisitBooking";

    public static final String EXTRA_TITLE = "EXTRA_TITLE";

    /**
     * Set only through setPurposeOfBooking. There are no defaults.
     */
    private String mPurposeOfVisitName;
    private String mPurposeOfVisitDescription;
    private String mPurposeOfVisitCode;

    public PurposeOfVisitBooking(Fragment fragment) {
        super(fragment);
    }

    public PurposeOfVisitBooking setPurposeOfBooking(final String code, final String name, final String description) {
        mPurposeOfVisitCode = code;
        mPurposeOfVisitName = name;
        mPurposeOfVisitDescription = description;

        return this;
    }

    @Override
    public String getDescription() {
        // Returned as given, possibly null, with no fallback text.
        return this.mPurposeOfVisitDescription;
    }

    @Override
    public Drawable getDrawable() {
        // A switch on a null String throws NullPointerException, so a code must already be set.
        // Any unmatched code, for example "Parcel", falls to the delivery truck icon.
        switch(this.mPurposeOfVisitCode) {
            case "PackageDelivery":
                return super.getDrawable(R.drawable.icon_package_delivery);
            case "Taxi":
                return super.getDrawable(R.drawable.taxi);
            case "GatePass":
                return super.getDrawable(R.drawable.icon_gatepass);
            case "ShowHouse":
                return super.getDrawable(R.drawable.icon_showhouse);
            case "GoodsRemoval":
                return super.getDrawable(R.drawable.icon_goods_removal);
            case "HomeDelivery":
                return super.getDrawable(R.drawable.icon_home_delivery);
            case "ShortTermRental":
                return super.getDrawable(R.drawable.icon_short_term_rental);
            default:
                return super.getDrawable(R.drawable.icon_delivery_truck);
        }
    }

    public String getLabel() {
        // Returned as given, possibly null, with no fallback resource.
        return mPurposeOfVisitName;
    }

    public BookingChannel register() {
        // There is no config fallback: either the lookup qualifies or the channel is hidden.
        final LookupItemContract contract = LookupItemRepository.LookUpPurposeOfVisitByCode(this.mPurposeOfVisitCode);
        if (LookupItemRepository.LookUpPurposeOfVisit().length != 0 && contract != null) {
            if ("MobileAppPreBook".equalsIgnoreCase(contract.realmGet$Type())) {
                return this;
            }
        }
        return null;
    }

    @Override
    public void onClick(final View view, final BookingConfig bookingConfig) {
        try {
            // Without an attached activity the click does nothing.
            if (this.getActivity() != null) {
                // Starts empty, so a missing lookup item or missing tag info leads straight to the
                // activity without a dialog.
                String disclaimer = "";
                LookupItemContract purposeOfVisit = LookupItemRepository.LookUpPurposeOfVisitByCode(mPurposeOfVisitCode);
                if (purposeOfVisit != null) {
                        try {
                            // A null tag map becomes an empty one, so get returns null. An
                            // exception while reading the tags leaves the disclaimer empty, and
                            // the flow continues without a dialog.
                            Map<String, String> map = purposeOfVisit.getTagInfoXmlMap() != null ? purposeOfVisit.getTagInfoXmlMap() : new HashMap<>();
                            disclaimer = map.get("Disclaimer");
                        } catch (Exception ex) {
                           //Doesnt matter at this point.
                        }
                }

                final Context context = this.getActivity();
                final Intent intent = new Intent(context, DeliveriesAndCollectionsActivity.class);
                // The code is always passed, whether or not it is null.
                intent.putExtra(DeliveriesAndCollectionsActivity.EXTRA_PURPOSE_OF_VISIT_CODE, this.mPurposeOfVisitCode);

                // A null or empty disclaimer skips the dialog.
                if (StringHelper.isNullOrEmpty(disclaimer)) {
                    // The activity is started through the fragment rather than the activity.
                    fragment.startActivity(intent);
                } else {
                    new ActionDialog.Builder(this.getActivity())
                            .setTitle(mPurposeOfVisitName)
                            .setMessage(disclaimer)
                            .setPrimaryAction(new ActionDialogButton("Continue", (dialog, buttonView) -> {
                                // Continue closes the dialog first, then starts the same prepared
                                // intent.
                                dialog.dismiss();
                                fragment.startActivity(intent);
                            }))
                            .setSecondaryAction(new ActionDialogButton("Cancel", (dialog, buttonView) -> {
                                // Cancel only closes the dialog, and nothing is started.
                                dialog.dismiss();
                            }))
                            .create().show();
                }
            }
        } catch (Exception ex) {
            // Any exception in the flow, including one from building or showing the dialog, is
            // logged with its stack trace and recorded, not rethrown.
            Log.e(TAG, "Error opening collections and delivery scheduler.", ex);
            Crashlytics.getInstance().recordException(ex);
        }
    }
}
