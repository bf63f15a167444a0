/*
 * Keeps its own copy of the filters and, each time updateData runs, replaces every entry with a
 * copy carrying its unread count, matched through InboxMessageAdapter.matches. When given Realm
 * results, it registers a change listener so database changes recount on their own. The selection
 * is kept by tag rather than by position, so it survives the filters being replaced.
 */
package com.galvanix.accesscontrol.modules.inbox.view.inbox.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.modules.inbox.model.filters.IInboxFilter;
import com.galvanix.openitemsdk.helpers.communication.InboxMessage;
import com.google.android.material.chip.Chip;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.RealmResults;

/**
 * The inbox's filters as a row of chips, each labelled with its tag and the number of unread
 * messages it keeps; the selected one is checked. A tap selects a chip and tells the listener.
 */
public class InboxFilterAdapter extends RecyclerView.Adapter<InboxFilterAdapter.ViewHolder> {

    private final List<IInboxFilter> mFilters;
    /**
     * The selected filter's tag, compared ignoring case; when it is null, no chip is checked.
     */
    private String mSelected;
    private OnFilterListener mListener;
    private RealmResults<InboxMessage> mResults;
    /**
     * Kept in a field so that the same listener instance can be removed when the results change.
     */
    private final OrderedRealmCollectionChangeListener<RealmResults<InboxMessage>> mChangeListener = (results, changeSet) -> updateData(results);

    public InboxFilterAdapter(IInboxFilter selected, List<IInboxFilter> filters) {
        mFilters = new ArrayList<>(filters);
        mSelected = selected != null ? selected.getTag() : null;
    }

    public void setOnFilterListener(OnFilterListener listener) {
        mListener = listener;
    }

    /** Counts again, in messages, the unread ones that each filter keeps; live RealmResults are followed until other messages are given. */
    public void updateData(List<InboxMessage> messages) {
        // Only a different list swaps listeners; passing the same results again just recounts.
        if (messages != mResults) {
            if (mResults != null) {
                mResults.removeChangeListener(mChangeListener);
            }
            // A plain list is counted once and not followed.
            mResults = messages instanceof RealmResults ? (RealmResults<InboxMessage>) messages : null;
            if (mResults != null) {
                mResults.addChangeListener(mChangeListener);
            }
        }
        for (int i = 0; i < mFilters.size(); i++) {
            long unread = 0;
            // messages must be non-null, since it is iterated directly.
            for (InboxMessage message : messages) {
                if (!message.isRead() && InboxMessageAdapter.matches(mFilters.get(i), message)) {
                    unread++;
                }
            }
            // getInstance returns a new filter, so the entry is replaced rather than changed; for
            // example, a filter whose tag matches three unread messages becomes a copy with unread
            // 3.
            mFilters.set(i, mFilters.get(i).getInstance(unread));
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Chip chip = new Chip(parent.getContext());
        chip.setCheckable(true);
        chip.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(chip);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        IInboxFilter filter = mFilters.get(position);
        String tag = filter.getTag();
        // Capitalises the tag, so "GENERAL" or "general" shows as "General"; the tag needs at
        // least one character for substring(0, 1).
        String label = tag.substring(0, 1).toUpperCase(Locale.ROOT) + tag.substring(1).toLowerCase(Locale.ROOT);
        // The count is shown only when it is positive, for example "General (2)".
        holder.chip.setText(filter.getUnread() > 0 ? label + " (" + filter.getUnread() + ")" : label);
        holder.chip.setChecked(tag.equalsIgnoreCase(mSelected));
        holder.chip.setOnClickListener(v -> {
            // The position is read at tap time because the bound position may have shifted;
            // NO_POSITION means the holder has no current position.
            int at = holder.getAdapterPosition();
            if (at != RecyclerView.NO_POSITION) {
                mSelected = mFilters.get(at).getTag();
                // Redraws every chip so that the old one unchecks and the new one checks.
                notifyDataSetChanged();
                if (mListener != null) {
                    mListener.onFilter(at, mFilters.get(at));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFilters.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final Chip chip;

        ViewHolder(Chip chip) {
            super(chip);
            this.chip = chip;
        }
    }

    public interface OnFilterListener {
        void onFilter(int position, IInboxFilter filter);
    }
}
