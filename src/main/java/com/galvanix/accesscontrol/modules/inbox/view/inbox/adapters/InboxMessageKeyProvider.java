/*
 * Maps adapter positions to the String keys the selection tracker stores and back, passing both
 * lookups to InboxMessageAdapter.
 */
package com.galvanix.accesscontrol.modules.inbox.view.inbox.adapters;

import androidx.annotation.NonNull;
import androidx.recyclerview.selection.ItemKeyProvider;

/**
 * The inbox rows' selection keys: the messages' GUIDs.
 */
public class InboxMessageKeyProvider extends ItemKeyProvider<String> {

    private final InboxMessageAdapter mAdapter;

    public InboxMessageKeyProvider(InboxMessageAdapter adapter) {
        // SCOPE_MAPPED lets the tracker ask about any item, not only those on screen, so the
        // adapter's mapping must cover every row.
        super(SCOPE_MAPPED);
        mAdapter = adapter;
    }

    @Override
    public String getKey(int position) {
        return mAdapter.getKey(position);
    }

    @Override
    public int getPosition(@NonNull String key) {
        return mAdapter.getPosition(key);
    }
}
