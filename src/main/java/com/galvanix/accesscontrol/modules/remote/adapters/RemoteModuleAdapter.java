/*
 * Shows each checkpoint of a Realm collection as a card with its name. Passing true to the base
 * adapter makes the rows follow changes to that collection. Each bind puts a new click listener on
 * the row, which hands that row's checkpoint to the listener given at construction.
 */
package com.galvanix.accesscontrol.modules.remote.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.R;
import com.galvanix.openitemsdk.helpers.communication.AccessContracts;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

/**
 * The checkpoints of a remote module as a list that follows the stored checkpoints; a tap on a row
 * hands its checkpoint to the listener.
 */
public class RemoteModuleAdapter extends RealmRecyclerViewAdapter<AccessContracts, RemoteModuleAdapter.ViewHolder> {

    public interface OnRemoteClickListener {
        void onRemoteClick(AccessContracts remote);
    }

    private final OnRemoteClickListener mListener;

    public RemoteModuleAdapter(OrderedRealmCollection<AccessContracts> data, OnRemoteClickListener listener) {
        // With automatic updates on, callers don't need to call notify methods when the stored
        // checkpoints change.
        super(data, true);
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_remote_module, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A recycled holder gets a new listener on each bind, so a tap reports the checkpoint it
        // shows now, not the one it was first bound to.
        AccessContracts remote = getItem(position);
        holder.tvTitle.setText(remote.getCheckpointName());
        holder.itemView.setOnClickListener(v -> mListener.onRemoteClick(remote));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView tvTitle;

        ViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tvRemoteModuleTitle);
        }
    }
}
