package com.galvanix.accesscontrol.modules.inbox.model;

import com.galvanix.accesscontrol.modules.inbox.model.filters.IInboxFilter;

/**
 * What the inbox shows: the search term and the selected filter.
 */
public class SearchAction {

    private final String mTerm;
    private final IInboxFilter mFilter;

    public SearchAction(String term, IInboxFilter filter) {
        mTerm = term;
        mFilter = filter;
    }

    public String getTerm() {
        return mTerm;
    }

    public IInboxFilter getFilter() {
        return mFilter;
    }
}
