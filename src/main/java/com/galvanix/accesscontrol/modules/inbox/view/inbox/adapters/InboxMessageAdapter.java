/*
 * Keeps a filtered copy of the given messages, rebuilt by updateData, and follows Realm results
 * through a change listener that applies the last filter again. Rows are keyed by message GUID for
 * the selection tracker through getKey, getPosition and getItemDetails. Binding fills a row from
 * its message and routes taps to the click listener; onItemDismiss removes a row locally and then
 * reports its GUID, leaving the source data to the listener.
 */
package com.galvanix.accesscontrol.modules.inbox.view.inbox.adapters;

import android.content.res.ColorStateList;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.selection.ItemDetailsLookup;
import androidx.recyclerview.selection.SelectionTracker;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.inbox.model.filters.IInboxFilter;
import com.galvanix.accesscontrol.modules.inbox.model.filters.InboxFilterAll;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.InboxMessage;
import com.garbezo.inboxmodule.databinding.AdapterInboxMessageBinding;

import java.util.ArrayList;
import java.util.List;

import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.RealmResults;

/**
 * The inbox's rows: the messages of a search that the selected filter keeps, each with its type,
 * subject, date, preview, unread mark and thumbnail, highlighted while selected. A row swiped away
 * is taken out and its GUID handed to the dismiss listener.
 */
public class InboxMessageAdapter extends RecyclerView.Adapter<InboxMessageAdapter.ViewHolder> {

    /**
     * The rows shown; this is a filtered copy, so removing a row here does not touch the Realm
     * results.
     */
    private final List<InboxMessage> mMessages = new ArrayList<>();
    private SelectionTracker<String> mTracker;
    private OnClickListener mOnClickListener;
    private OnDismissListener mOnDismissListener;
    private RealmResults<InboxMessage> mResults;
    private IInboxFilter mFilter;
    /**
     * Reads mFilter when it fires, so a Realm change applies the most recently given filter.
     */
    private final OrderedRealmCollectionChangeListener<RealmResults<InboxMessage>> mChangeListener = (results, changeSet) -> updateData(results, mFilter);

    /** Whether a filter keeps a message: every message for no filter or InboxFilterAll, else those of its tag. */
    public static boolean matches(IInboxFilter filter, InboxMessage message) {
        // Null and InboxFilterAll keep everything without reading the category. Otherwise the tag
        // and the category are compared ignoring case, so tag "general" keeps category "GENERAL",
        // and a null category matches no tag filter.
        return filter == null || filter instanceof InboxFilterAll || filter.getTag().equalsIgnoreCase(message.getCategory());
    }

    /** Shows the messages that filter keeps; live RealmResults are followed until other messages are given. */
    public void updateData(List<InboxMessage> messages, IInboxFilter filter) {
        // Only a different list swaps the Realm listener; the same results given again are just
        // filtered again.
        if (messages != mResults) {
            if (mResults != null) {
                mResults.removeChangeListener(mChangeListener);
            }
            // A plain list is shown as given and is not followed for changes.
            mResults = messages instanceof RealmResults ? (RealmResults<InboxMessage>) messages : null;
            if (mResults != null) {
                mResults.addChangeListener(mChangeListener);
            }
        }
        mFilter = filter;
        mMessages.clear();
        // Null messages give an empty list instead of an error.
        if (messages != null) {
            for (InboxMessage message : messages) {
                if (matches(filter, message)) {
                    mMessages.add(message);
                }
            }
        }
        // A full refresh, because the filtered list may change anywhere.
        notifyDataSetChanged();
    }

    public void setTracker(SelectionTracker<String> tracker) {
        mTracker = tracker;
    }

    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    public String getKey(int position) {
        // Positions out of range, including NO_POSITION (-1), give null, which lets onItemDismiss
        // ignore stale swipes.
        return position >= 0 && position < mMessages.size() ? mMessages.get(position).getMessageGuid() : null;
    }

    public int getPosition(String key) {
        for (int i = 0; i < mMessages.size(); i++) {
            // A linear scan by GUID: the first match wins, and an unknown key gives NO_POSITION.
            if (mMessages.get(i).getMessageGuid().equals(key)) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    public void onItemDismiss(int position) {
        String guid = getKey(position);
        if (guid != null) {
            // The row leaves the shown list before the listener hears of it; if the listener then
            // changes live Realm results, the change listener rebuilds the list from them.
            mMessages.remove(position);
            notifyItemRemoved(position);
            if (mOnDismissListener != null) {
                mOnDismissListener.onDismiss(guid);
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(AdapterInboxMessageBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(mMessages.get(position));
    }

    @Override
    public int getItemCount() {
        return mMessages.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final AdapterInboxMessageBinding binding;
        private InboxMessage message;

        ViewHolder(AdapterInboxMessageBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        void bind(InboxMessage message) {
            this.message = message;
            binding.subject.setText(message.getSubject());
            binding.date.setText(DateFormat.format("yyyy-MM-dd kk:mm", message.getCreationDate()));
            binding.preview.setText(message.getBody());
            // INVISIBLE rather than GONE, so read and unread rows keep the same layout.
            binding.unread.setVisibility(message.isRead() ? View.INVISIBLE : View.VISIBLE);
            binding.messageType.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(itemView.getContext(), typeColor(message.getType()))));
            // Set on every bind because holders are recycled, so a row without a thumbnail does
            // not keep showing the previous row's image view.
            if (StringHelper.isNullOrEmpty(message.getThumbnail())) {
                binding.thumbnail.setVisibility(View.GONE);
            } else {
                binding.thumbnail.setVisibility(View.VISIBLE);
                // The application context keeps the Glide request from being tied to an activity's
                // lifecycle.
                Glide.with(itemView.getContext().getApplicationContext()).load(message.getThumbnail()).into(binding.thumbnail);
            }
            // The row is marked activated only while a tracker exists and holds this GUID.
            itemView.setActivated(mTracker != null && mTracker.isSelected(message.getMessageGuid()));
            // The lambda captures the message of this bind, so a tap reports the message shown at
            // that time.
            itemView.setOnClickListener(v -> {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(v, message);
                }
            });
        }

        ItemDetailsLookup.ItemDetails<String> getItemDetails() {
            return new ItemDetailsLookup.ItemDetails<String>() {
                @Override
                public int getPosition() {
                    // The current adapter position, which is NO_POSITION while the holder has
                    // none.
                    return getAdapterPosition();
                }

                @Override
                public String getSelectionKey() {
                    // Null before the first bind, when no message has been set.
                    return message != null ? message.getMessageGuid() : null;
                }
            };
        }
    }

    private static int typeColor(InboxMessage.MessageType type) {
        // Types other than entry, exit and ad get the default colour; a null type throws
        // NullPointerException, because switching on a null enum does.
        switch (type) {
            case ENTRY:
                return R.color.inbox_type_entry;
            case EXIT:
                return R.color.inbox_type_exit;
            case AD:
                return R.color.inbox_type_ad;
            default:
                return R.color.inbox_type_default;
        }
    }

    public interface OnClickListener {
        void onClick(View view, InboxMessage message);
    }

    public interface OnDismissListener {
        void onDismiss(String guid);
    }
}
