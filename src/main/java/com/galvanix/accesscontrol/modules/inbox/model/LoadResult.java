package com.galvanix.accesscontrol.modules.inbox.model;

import com.galvanix.accesscontrol.modules.inbox.model.filters.IInboxFilter;
import com.galvanix.openitemsdk.helpers.communication.InboxMessage;

import java.util.List;

/**
 * The messages a load from the server stored, or the exception that stopped the load, for the
 * search it was made for.
 */
public class LoadResult extends SearchResult {

    public LoadResult(String term, IInboxFilter filter, List<InboxMessage> results) {
        super(term, filter, results);
    }

    public LoadResult(String term, IInboxFilter filter, Throwable exception) {
        super(term, filter);
        mException = exception;
    }
}
