/*
 * Carries one inbox search outcome. The result may hold messages with their term and filter, an
 * exception with no term, filter or messages, or a single looked-up message.
 */
package com.galvanix.accesscontrol.modules.inbox.model;

import androidx.annotation.Nullable;

import com.galvanix.accesscontrol.modules.inbox.model.filters.IInboxFilter;
import com.galvanix.openitemsdk.helpers.communication.InboxMessage;

import java.util.ArrayList;
import java.util.List;

public class SearchResult {
    @Nullable
    List<InboxMessage> mResults;

    @Nullable
    IInboxFilter mFilter;

    @Nullable
    String mTerm;

    /**
     * Marks results that may still change, and callers can flip it through setPending.
     */
    boolean mPending = false;

    @Nullable
    Throwable mException;

    public SearchResult(String term, IInboxFilter filter){
        mTerm = term;
        mFilter = filter;
    }

    public SearchResult(String term, IInboxFilter filter, List<InboxMessage> results){
        this(term, filter, results, false);
    }

    public SearchResult(String term, IInboxFilter filter, List<InboxMessage> results, boolean pending){
        mTerm = term;
        mFilter = filter;
        mResults = results;
        mPending = pending;
    }

    public SearchResult(Throwable ex){
        mException = ex;
    }

    /**
     * Gives a list of zero or one message, and leaves the term and filter null.
     */
    public SearchResult(@Nullable InboxMessage inboxMessage){
        mResults = new ArrayList<>();
        if (inboxMessage != null) mResults.add(inboxMessage);
    }

    /**
     * Never returns null: when no list was given, for example after an error, it creates an empty
     * list and keeps it, so later adds persist.
     */
    public List<InboxMessage> getResults() {
        if (mResults == null) mResults = new ArrayList<>();
        return mResults;
    }

    /**
     * Returns this, so it can be chained straight onto a constructor.
     */
    public SearchResult setPending(boolean pending){
        mPending = pending;
        return this;
    }

    public boolean getPending(){
        return mPending;
    }

    @Nullable
    public IInboxFilter getFilter() {
        return mFilter;
    }

    @Nullable
    public Throwable getException() {
        return mException;
    }

    @Nullable
    public String getTerm() {
        return mTerm;
    }
}
