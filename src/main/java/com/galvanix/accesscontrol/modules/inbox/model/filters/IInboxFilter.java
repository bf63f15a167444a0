package com.galvanix.accesscontrol.modules.inbox.model.filters;

import java.util.List;

/**
 * A filter chip of the inbox: the messages of one tag, with the number of them that are unread.
 */
public interface IInboxFilter {

    /** The message tag the filter keeps; also its label. */
    String getTag();

    /** The message types the filter stands for. */
    List<String> getFilters();

    /** Whether the inbox offers this filter. */
    boolean register();

    /** A copy of this filter that carries an unread count. */
    IInboxFilter getInstance(long unread);

    IInboxFilter setUnread(long unread);

    long getUnread();
}
