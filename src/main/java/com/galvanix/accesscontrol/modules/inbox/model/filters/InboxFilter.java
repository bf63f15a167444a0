package com.galvanix.accesscontrol.modules.inbox.model.filters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The filter of one message tag (InboxMessage.TAG_*). It keeps the messages whose tag equals it,
 * ignoring case, as the repository's queries do.
 */
public class InboxFilter implements IInboxFilter {

    private final String mTag;
    private long mUnread;

    public InboxFilter(String tag) {
        mTag = tag;
    }

    @Override
    public String getTag() {
        return mTag;
    }

    @Override
    public List<String> getFilters() {
        return new ArrayList<>(Collections.singletonList(mTag));
    }

    @Override
    public boolean register() {
        return true;
    }

    @Override
    public IInboxFilter getInstance(long unread) {
        return new InboxFilter(mTag).setUnread(unread);
    }

    @Override
    public IInboxFilter setUnread(long unread) {
        mUnread = unread;
        return this;
    }

    @Override
    public long getUnread() {
        return mUnread;
    }

    @Override
    public String toString() {
        return mTag + " (" + mUnread + ")";
    }
}
