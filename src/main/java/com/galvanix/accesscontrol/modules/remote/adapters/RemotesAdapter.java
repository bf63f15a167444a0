/*
 * Shows access contracts from a live Realm collection as cards in a RecyclerView and passes taps
 * on active cards to one registered listener. The adapter is built with auto-update on, so changes
 * to the collection refresh the list, and each bind sets again the views a recycled holder may
 * have changed. bind works in stages: it sets the title and clickability from the active state,
 * then picks a tile image and background from the image string and then the checkpoint type. It
 * then loads a server image through Glide or sets a local drawable, sets the range state of
 * Bluetooth checkpoints from RSSI and threshold, and finally sets a Bluetooth or web badge.
 */
package com.galvanix.accesscontrol.modules.remote.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.galvanix.accesscontrol.R;
import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.AccessContracts;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.util.Locale;

public class RemotesAdapter extends RealmRecyclerViewAdapter<AccessContracts, RemotesAdapter.ViewHolder> {

    /**
     * Receives the tapped row view and the contract that row was bound to.
     */
    public interface RemotesOnClickListener {
        public void onClick(View v, AccessContracts remote);
    }

    private static final String TAG = "RemotesAdapter";
    /**
     * Only one listener is held, so addOnClickListener replaces any earlier one. Rows bound before
     * registration still reach it, because the click handler reads this field at click time.
     */
    private RemotesOnClickListener mOnClickListener;
    private int mMargin = 72;

    public RemotesAdapter(OrderedRealmCollection<AccessContracts> data) {
        // The second argument turns on auto-update, so the adapter follows change notifications
        // from the Realm collection.
        super(data, true);
        // size() on a Realm collection can throw IllegalStateException when the collection can't
        // be read here; the catch keeps that from stopping construction.
        try {
            Log.d("RealmRemotesAdapter", "Data Size: " + data.size());
        } catch (IllegalStateException err) { }
    }

    public void addOnClickListener(RemotesOnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed so the
        // card layout's layout params apply.
        View contractView = inflater.inflate(R.layout.card_remote, parent, false);

        return new ViewHolder(contractView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // getItem reads the Realm object at this position from the live collection.
        holder.bind(getItem(position));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public View mView;
        public TextView lblRemoteTitle;
        public ImageView ivRemoteTypeIndicator;
        public LinearLayout lContainer;
        public MaterialButton icRemoteType;
        public TextView tvDetails;
        public MaterialCardView lCard;

        /**
         * Looks up every child view once per holder, so bind only sets values.
         */
        ViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            lblRemoteTitle = itemView.findViewById(R.id.lblRemoteTitle);
            ivRemoteTypeIndicator = itemView.findViewById(R.id.ivRemoteType);
            tvDetails = itemView.findViewById(R.id.tvDetails);
            lContainer = itemView.findViewById(R.id.lContainer);
            icRemoteType = itemView.findViewById(R.id.icRemoteType);
            lCard = itemView.findViewById(R.id.card);
        }
        
        public void bind(final AccessContracts remote) {

            lblRemoteTitle.setText(remote.realmGet$CheckpointName());
            // Inactive contracts get a disabled card, and no click listener.
            if(!remote.isActive()) {
                lblRemoteTitle.setTextColor(tvDetails.getContext().getResources().getColor(R.color.colorPrimaryText));
                lCard.setEnabled(false);
                // A recycled holder drops the listener of the row it showed before.
                mView.setOnClickListener(null);
            } else {

                // The description shows only when its text is non-empty; otherwise the line is
                // hidden.
                if(!StringHelper.isNullOrEmpty(remote.getDescription())) {
                    tvDetails.setVisibility(View.VISIBLE);
                    tvDetails.setText(remote.getDescription());
                } else {
                    tvDetails.setVisibility(View.GONE);
                }

                lblRemoteTitle.setTextColor(tvDetails.getContext().getResources().getColor(R.color.colorPrimaryText));
                ivRemoteTypeIndicator.setEnabled(true);
                lCard.setEnabled(true);
                // The listener captures this bind's remote. If no listener is registered when the
                // click happens, the click is ignored.
                mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnClickListener != null) {
                            mOnClickListener.onClick(view, remote);
                        }
                    }
                });
            }

            // These defaults are kept when the image string is empty and the type is not a clock.
            // Resource -1 and an empty color then give no drawable and a transparent background
            // below.
            String color = "";
            int resource = -1;
            String type = "";

            // Matching is done on the lowercased image string, and the first matching substring
            // wins. For example, "icons/Exit_Vehicle.png" fails both pedestrian checks and matches
            // "exit_vehicle", case (4). A non-empty string that matches none gets the barcode
            // tile.
            if(!StringHelper.isNullOrEmpty(remote.realmGet$Image())) {
                if(remote.realmGet$Image().toLowerCase(Locale.ROOT).contains("enter_pedestrian")) {
                    Log.d(TAG, "(1)");
                    resource = R.drawable.enter_pedestrian_tile;
                    color = "#B99A85";
                    type = "enter_pedestrian_tile";
                } else if(remote.realmGet$Image().toLowerCase(Locale.ROOT).contains("exit_pedestrian")) {
                    Log.d(TAG, "(2)");
                    resource = R.drawable.exit_pedestrian_tile;
                    color = "#B99A85";
                    type = "exit_pedestrian_tile";
                } else if(remote.realmGet$Image().toLowerCase(Locale.ROOT).contains("enter_vehicle")) {
                    Log.d(TAG, "(3)");
                    resource = R.drawable.enter_vehicle_tile;
                    color = "#3396BD";
                    type = "enter_vehicle_tile";
                } else if(remote.realmGet$Image().toLowerCase(Locale.ROOT).contains("exit_vehicle")) {
                    Log.d(TAG, "(4)");
                    resource = R.drawable.exit_vehicle_tile;
                    color = "#3396BD";
                    type = "exit_vehicle_tile";
                } else {
                    Log.d(TAG, "(5)");
                    resource = R.drawable.enter_barcode_tile;
                    color = "#3D4F59";
                    type = "enter_barcode_tile";
                }
            }

            // ClockIn and ClockOut, matched exactly and case-sensitively, replace whatever tile
            // the image string chose; other checkpoint types keep it.
            if(!StringHelper.isNullOrEmpty(remote.realmGet$CheckpointType())) {
                if("ClockIn".equals(remote.realmGet$CheckpointType())) {
                    Log.d(TAG, "(6)");
                    resource = R.drawable.clock_in;
                    color = "#B99A85";
                    type = remote.realmGet$CheckpointType();
                } else if("ClockOut".equals(remote.realmGet$CheckpointType())) {
                    Log.d(TAG, "(7)");
                    resource = R.drawable.clock_out;
                    color = "#B99A85";
                    type = remote.realmGet$CheckpointType();
                }
            }

            // if image is from the server
            if(!StringHelper.isNullOrEmpty(remote.realmGet$Image()) && remote.realmGet$Image().startsWith("http")) {
                // Reaching here means the image string is non-empty, so the block above set both
                // resource and color, giving Glide a placeholder and parseColor a value. The
                // "http" prefix check is case-sensitive, unlike the tile matching.
                Glide.with(tvDetails.getContext()).load(remote.realmGet$Image()).placeholder(resource).into(ivRemoteTypeIndicator);
                ivRemoteTypeIndicator.setBackgroundColor(Color.parseColor(color));
                Log.d(TAG, "Remote Image: " + remote.realmGet$Image() + " Color: " + color + " Type: " + type);
            // Else if local
            } else {
                // A server image still loading for this holder's last item would replace the tile.
                Glide.clear(ivRemoteTypeIndicator);
                // A contract with neither an image nor a clock type gets a plain tile.
                Drawable drawable = resource == -1 ? null : ResourcesCompat.getDrawable(mView.getResources(), resource, null);
                ivRemoteTypeIndicator.setImageDrawable(drawable);
                ivRemoteTypeIndicator.setBackgroundColor(color.isEmpty() ? Color.TRANSPARENT : Color.parseColor(color));

                if ("ClockIn".equals(remote.realmGet$CheckpointType()) ||
                    "ClockOut".equals(remote.realmGet$CheckpointType()) ) {

                    // CENTER draws the clock icons without scaling. Other types get the layout's
                    // FIT_CENTER back, as this holder may last have shown a clock.
                    ivRemoteTypeIndicator.setScaleType(ImageView.ScaleType.CENTER);
                } else {
                    ivRemoteTypeIndicator.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }

                Log.d(TAG, "Local Image: " + drawable + " Color: " + color + " Type: " + type);
            }

            // Only Bluetooth checkpoints with a negative RSSI are range checked, and an RSSI at or
            // below the threshold counts as out of range. For example, RSSI -90 with threshold -80
            // gives -90 <= -80, so it is out of range; RSSI -70 is in range.
            if((remote.getRSSI() < 0) && remote.isBLECheckPoint()) {
                Log.d(TAG, "RSSI: " + remote.getRSSI() + " Threshold: " + remote.getSignalThreshold());
                if(remote.getRSSI() <= remote.getSignalThreshold()) {
                    // The app setting decides between hiding the card and showing it disabled with
                    // a red "Out of Range" label.
                    if(OpenItemData.getInstance().shouldNotShowRemotesOutOfRange()) {
                        lCard.setVisibility(View.GONE);
                    } else {
                        int tint =  lCard.getContext().getResources().getColor(R.color.colorPrimaryRed);
                        lCard.setEnabled(false);
                        tvDetails.setBackgroundTintList(ColorStateList.valueOf(tint));
                        tvDetails.setText("Out of Range");
                        tvDetails.setVisibility(View.VISIBLE);
                        tvDetails.setTextSize(12.0f);
                        tvDetails.setTextColor(lCard.getContext().getResources().getColor(R.color.colorWhite));
                    }
                } else {
                    // Every field the out-of-range branch changes is set back here, because this
                    // holder may last have shown an out-of-range row; the card stays disabled for
                    // inactive contracts.
                    lCard.setEnabled(remote.isActive());
                    int tint =  lCard.getContext().getResources().getColor(R.color.semi_transparent);
                    tvDetails.setBackgroundTintList(ColorStateList.valueOf(tint));
                    tvDetails.setTextSize(16.0f);
                    tvDetails.setTextColor(lCard.getContext().getResources().getColor(R.color.colorPrimaryText));
                    lCard.setVisibility(View.VISIBLE);
                }
            } else {
                // Non-Bluetooth checkpoints and RSSI readings that are not negative hide the
                // details line, including a description set above, and the card is shown.
                tvDetails.setVisibility(View.GONE);
                lCard.setVisibility(View.VISIBLE);
            }

            // The badge shows the Bluetooth icon for BLE checkpoints and the web icon for all
            // others.
            int icon = remote.isBLECheckPoint() ? R.drawable.ic_bluetooth_24 : R.drawable.ic_web_24;
            Drawable drawable = ResourcesCompat.getDrawable(mView.getResources(), icon, null);

            icRemoteType.setIcon(drawable);
        }
    }
}
