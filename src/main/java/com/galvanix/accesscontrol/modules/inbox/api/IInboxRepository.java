/*
 * Declares the inbox-wide operations that InboxViewModel calls. Most of them act on a
 * SearchAction, a term plus a filter, while the Selection variants act on chosen message GUIDs.
 * Searches and loads return a Single with a result object; bulk operations with nothing to report
 * return a Completable.
 */
package com.galvanix.accesscontrol.modules.inbox.api;

import android.content.Context;

import androidx.recyclerview.selection.Selection;

import com.galvanix.accesscontrol.modules.inbox.api.delete_messages.DeleteMessagesResult;
import com.galvanix.accesscontrol.modules.inbox.model.ExportResult;
import com.galvanix.accesscontrol.modules.inbox.model.LoadResult;
import com.galvanix.accesscontrol.modules.inbox.model.SearchAction;
import com.galvanix.accesscontrol.modules.inbox.model.SearchResult;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.text.SimpleDateFormat;

/**
 * The inbox's messages: searched in the local store, loaded from the server, marked read, deleted
 * and exported to a CSV file.
 */
public interface IInboxRepository {

    Single<SearchResult> search(String messageGUID);

    Single<SearchResult> search(SearchAction search);

    Single<LoadResult> getMessages(SearchAction action);

    /**
     * Answers with a DeleteMessagesResult for the selected GUIDs, where the search-based variant
     * below only completes.
     */
    Single<DeleteMessagesResult> deleteMessages(Selection<String> selection);

    Completable deleteMessages(SearchAction search);

    Completable markAsRead(SearchAction action);

    /**
     * The caller supplies the SimpleDateFormat used for the dates written into the file.
     */
    Single<ExportResult> export(Context context, String filename, SimpleDateFormat format, SearchAction action);

    Single<ExportResult> export(Context context, String filename, SimpleDateFormat format, Selection<String> messages);

    Completable sendReceivedReceipt();
}
