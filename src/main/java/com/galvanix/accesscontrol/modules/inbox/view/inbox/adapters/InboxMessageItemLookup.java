/*
 * Gives the RecyclerView selection library the inbox row under a touch point, so it can tell which
 * message a press or drag lands on.
 */
package com.galvanix.accesscontrol.modules.inbox.view.inbox.adapters;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.selection.ItemDetailsLookup;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The inbox row under a touch, for the selection.
 */
public class InboxMessageItemLookup extends ItemDetailsLookup<String> {

    private final RecyclerView mRecyclerView;

    public InboxMessageItemLookup(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    @Override
    public ItemDetails<String> getItemDetails(@NonNull MotionEvent e) {
        // The event's coordinates are used as given, so a touch between rows or below the last row
        // finds no view.
        View view = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
        if (view != null) {
            RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(view);
            // Only holders built by InboxMessageAdapter give item details, and any other holder is
            // passed over.
            if (holder instanceof InboxMessageAdapter.ViewHolder) {
                return ((InboxMessageAdapter.ViewHolder) holder).getItemDetails();
            }
        }
        // Null tells the selection library that no item is under the touch.
        return null;
    }
}
