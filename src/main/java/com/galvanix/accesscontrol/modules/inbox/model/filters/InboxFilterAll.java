/*
 * A filter fixed to the All tag; its getInstance keeps the subclass, so counted copies stay
 * recognisable as InboxFilterAll to InboxMessageAdapter.matches.
 */
package com.galvanix.accesscontrol.modules.inbox.model.filters;

/**
 * The filter that keeps every message.
 */
public class InboxFilterAll extends InboxFilter {

    public static final String TAG = "All";

    public InboxFilterAll() {
        super(TAG);
    }

    @Override
    public IInboxFilter getInstance(long unread) {
        return new InboxFilterAll().setUnread(unread);
    }
}
