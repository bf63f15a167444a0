/*
 * Implements the inbox repository against a Realm seeded with mock data instead of server calls.
 * Construction wipes the Realm and loads the local mock set, and getMessages later merges in the
 * mock remote set. Search, mark-as-read, export and delete build their queries through the private
 * search overloads. Apart from the selection overload, these exclude messages flagged as deleted
 * and sort newest first. Realm writes go through executeTransactionAsync, whose success and error
 * callbacks settle the returned Single or Completable. Several results are held back by fixed
 * delays before they are delivered.
 */
package com.galvanix.accesscontrol.modules.inbox.api.tests.inbox;

import android.content.Context;

import androidx.recyclerview.selection.Selection;

import com.galvanix.accesscontrol.modules.inbox.InboxModule;
import com.galvanix.accesscontrol.modules.inbox.api.IInboxRepository;
import com.galvanix.accesscontrol.modules.inbox.api.delete_messages.DeleteMessagesResult;
import com.galvanix.accesscontrol.modules.inbox.api.tests.sources.MockLocalSource;
import com.galvanix.accesscontrol.modules.inbox.api.tests.sources.MockRemoteSource;
import com.galvanix.accesscontrol.modules.inbox.lib.CSVWriter;
import com.galvanix.accesscontrol.modules.inbox.model.ExportResult;
import com.galvanix.accesscontrol.modules.inbox.model.LoadResult;
import com.galvanix.accesscontrol.modules.inbox.model.SearchAction;
import com.galvanix.accesscontrol.modules.inbox.model.SearchResult;
import com.galvanix.accesscontrol.modules.inbox.model.filters.IInboxFilter;
import com.galvanix.accesscontrol.modules.inbox.model.filters.InboxFilterAll;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.InboxMessage;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;
import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RealmMockInboxRepository implements IInboxRepository {

    private static final String TAG = "RealmMockInboxRepository";
    /**
     * Shared by every operation. It is supplied by the caller, and nothing in this class closes
     * it.
     */
    private Realm mRealm;
    /**
     * Async query over non-deleted messages, started at construction.
     */
    private RealmResults<InboxMessage> mInboxQuery;

    public RealmMockInboxRepository(Realm realm) {
        mRealm = realm;

        mInboxQuery = mRealm.where(InboxMessage.class)
                .and()
                .equalTo("isMarkedAsDeleted", false)
                .findAllAsync();

        // Runs on Realm's background thread, so the seed may not be present yet when the first
        // query executes. deleteAll clears objects of every type in this Realm, not only messages.
        mRealm.executeTransactionAsync(transaction -> {
            transaction.deleteAll();

            /* Load MOCK Data */
            transaction.copyToRealmOrUpdate(MockLocalSource.get());
        });
    }

    @Override
    public Single<SearchResult> search(String messageGuid) {
        return null;
    }

    @Override
    public Single<SearchResult> search(SearchAction search) {
        // A null search fails immediately with InvalidSearchException without touching the Realm.
        if (search != null) {

            return Single.create(new SingleOnSubscribe<SearchResult>() {
                @Override
                public void subscribe(SingleEmitter<SearchResult> emitter) {
                    // Only null is checked here. findAll runs synchronously on the subscribing
                    // thread, which must be the thread the Realm belongs to.
                    if (mRealm != null) {

                        // Uses the term-only overload, so the SearchAction's filter is reported in
                        // the result but does not narrow the query.
                        RealmResults<InboxMessage> results = search(mRealm, search.getTerm())
                                .findAll();

                        InboxModule.info(TAG, "(onSearch) Term: " + search.getTerm() + " Filter: " + search.getFilter() + " Messages: " + results.size());

                        emitter.onSuccess(new SearchResult(search.getTerm(), search.getFilter(), results));
                    } else
                        emitter.onError(new Exception("Realm Closed"));

                }
            })
                    .delay(200, TimeUnit.MILLISECONDS);

        }

        return Single.error(new Exception("InvalidSearchException"));
    }

    @Override
    public Single<LoadResult> getMessages(SearchAction search) {
        return Single.create(new SingleOnSubscribe<LoadResult>() {
            @Override
            public void subscribe(SingleEmitter<LoadResult> emitter) {

                // A null or closed Realm fails the load. executeTransactionAsync needs a Looper
                // thread, which is why subscription is moved to the main thread below. Success is
                // delayed by 5 seconds.
                if (mRealm != null && !mRealm.isClosed()) {
                    /* Copy Mock Remote to Realm Database */
                    mRealm.executeTransactionAsync(transaction -> {
                        // Upserts the mock remote messages by primary key, so repeated loads
                        // update existing rows rather than adding duplicates.
                        transaction.copyToRealmOrUpdate(MockRemoteSource.get());
                    }, () -> {
                        InboxModule.debug(TAG, "(onLoad) Message Loaded Successfully");

                        // The result carries another MockRemoteSource.get() list, not the stored
                        // Realm objects. The term and filter are echoed back without being
                        // applied.
                        emitter.onSuccess(new LoadResult(search.getTerm(), search.getFilter(), MockRemoteSource.get()));
                    }, emitter::onError);
                } else
                    emitter.onError(new Exception("Realm Closed"));
            }
        })
                .subscribeOn(AndroidSchedulers.mainThread())
                .delay(5000, TimeUnit.MILLISECONDS);
    }

    @Override
    public Completable sendReceivedReceipt() {
        return null;
    }

    @Override
    public Completable markAsRead(SearchAction search) {
        return Completable.create(emitter -> {
            // Unlike the other operations here, this one has no artificial delay. It completes as
            // soon as the write transaction commits.
            if (mRealm != null && !mRealm.isClosed()) {
                // The catch covers exceptions thrown while scheduling the transaction, such as
                // calling it on a thread without a Looper. Failures inside the transaction reach
                // emitter::onError instead.
                try {
                    mRealm.executeTransactionAsync(transaction -> {
                        // Queried on the transaction's Realm with both term and filter, so the
                        // setRead changes are persisted when the transaction commits.
                        RealmResults<InboxMessage> results = search(transaction, search.getTerm(), search.getFilter())
                                .findAll();

                        /* Check if Result Exists */
                        if (results != null) {
                            InboxModule.debug(TAG, "(onMarkAsRead) MarkAsRead: " + results.size());

                            for (InboxMessage message : results) {
                                message.setRead(true);
                            }
                        }
                    }, emitter::onComplete, emitter::onError);

                } catch (Exception e) {
                    InboxModule.debug(TAG, "(onMarkAsRead) Exception: " + e.toString());

                    emitter.onError(e);
                }
            } else
                emitter.onError(new Exception("Realm Closed"));
        });
    }

    @Override
    public Single<ExportResult> export(Context context, String fileName, SimpleDateFormat exportDateFormat, SearchAction search) {
        // Taken once so that the transaction lambda captures the application context rather than
        // the caller's context.
        Context appContext = context.getApplicationContext();

        return Single.create(new SingleOnSubscribe<ExportResult>() {
            @Override
            public void subscribe(SingleEmitter<ExportResult> emitter) {
                if (mRealm != null && !mRealm.isClosed()) {
                    // Counted on the calling Realm before the transaction starts. This count, not
                    // the number of rows written, is what the ExportResult reports.
                    long messageCount = search(mRealm, search)
                            .count();

                    // The export runs inside an async transaction on Realm's background thread,
                    // although it only reads messages.
                    mRealm.executeTransactionAsync(transaction -> {

                        // The file is placed in app-private storage. FileWriter truncates it, so
                        // each export replaces the previous file.
                        File file = new File(appContext.getFilesDir(), fileName);

                        try {
                            CSVWriter writer = new CSVWriter(new FileWriter(file));

                            try {
                                // copyFromRealm detaches the results into plain objects before
                                // they are formatted.
                                List<InboxMessage> messages = transaction.copyFromRealm(search(transaction, search)
                                        .findAll());

                                writer.writeNext(new String[]{
                                        "creationDate",
                                        "messageTag",
                                        "subject",
                                        "body"
                                });

                                for (InboxMessage message : messages) {
                                    // Line breaks are removed from subject and body so each
                                    // message stays on one CSV row, e.g. a body "Line1\nLine2" is
                                    // written as "Line1Line2".
                                    String[] values = new String[]{
                                            exportDateFormat.format(message.getCreationDate()),
                                            message.getMessageType(),
                                            message.getSubject().replace("\n", "").replace("\r", ""),
                                            message.getBody().replace("\n", "").replace("\r", "")
                                    };

                                    writer.writeNext(values);
                                }

                            } catch (Exception e) {
                                // After an error here, the transaction still commits and the
                                // success callback calls onSuccess. RxJava ignores that later
                                // signal because the emitter has already terminated.
                                emitter.onError(e);
                            } finally {
                                writer.close();
                                writer.flush();
                            }
                        } catch (Exception e) {
                            emitter.onError(e);
                        }
                    }, () -> {
                        // Reports the pre-transaction count, e.g. 12 matching messages give
                        // ExportResult(fileName, 12).
                        emitter.onSuccess(new ExportResult(fileName, messageCount));
                    }, error -> {
                        emitter.onError(error);
                    });
                } else
                    emitter.onError(new Exception("Realm Closed"));
            }
        })
                .delay(2000, TimeUnit.MILLISECONDS);
    }

    @Override
    public Single<ExportResult> export(Context context, String fileName, SimpleDateFormat exportDateFormat, Selection<String> messages) {
        Context appContext = context.getApplicationContext();

        if (messages != null) {
            return Single.create(new SingleOnSubscribe<ExportResult>() {
                @Override
                public void subscribe(SingleEmitter<ExportResult> emitter) {
                    if (mRealm != null && !mRealm.isClosed()) {
                        // The count is the selection size, so a selected GUID with no stored
                        // message still counts. Selecting 3 GUIDs where 1 is missing reports 3,
                        // though only 2 rows are written.
                        long messageCount = messages.size();

                        // Unlike the search export, this one reads and writes synchronously on the
                        // subscribing thread, with no transaction.
                        File file = new File(appContext.getFilesDir(), fileName);

                        try {
                            CSVWriter writer = new CSVWriter(new FileWriter(file));

                            try {
                                // The selection query has no deleted-flag condition, so selected
                                // messages flagged as deleted are exported as well.
                                List<InboxMessage> msgs = mRealm.copyFromRealm(search(mRealm, messages)
                                        .findAll());

                                writer.writeNext(new String[]{
                                        "creationDate",
                                        "messageTag",
                                        "subject",
                                        "body"
                                });

                                for (InboxMessage message : msgs) {
                                    String[] values = new String[]{
                                            exportDateFormat.format(message.getCreationDate()),
                                            message.getMessageType(),
                                            message.getSubject().replace("\n", "").replace("\r", ""),
                                            message.getBody().replace("\n", "").replace("\r", "")
                                    };

                                    writer.writeNext(values);
                                }
                            } catch (Exception e) {
                                emitter.onError(e);
                            } finally {
                                writer.close();
                                writer.flush();
                            }

                            emitter.onSuccess(new ExportResult(fileName, messageCount));
                        } catch (Exception e) {
                            emitter.onError(e);
                        }
                    } else
                        emitter.onError(new Exception("Realm Closed"));
                }
            })
                    .delay(2000, TimeUnit.MILLISECONDS);
        }

        return null;
    }

    @Override
    public Single<DeleteMessagesResult> deleteMessages(Selection<String> selection) {
        return null;
    }

    @Override
    public Completable deleteMessages(SearchAction search) {
        // Deletion is soft: matching messages are flagged rather than removed. Because of that
        // flag, they drop out of every query built by the term-and-filter overload.
        return Completable.create(emitter -> {
            if (mRealm != null && !mRealm.isClosed()) {
                mRealm.executeTransactionAsync(transaction -> {
                    RealmResults<InboxMessage> results = search(transaction, search)
                            .findAll();

                    if (results != null) {
                        for (InboxMessage message : results) {
                            message.setMarkedAsDeleted(true);
                        }
                    }
                }, emitter::onComplete, error -> {
                    emitter.onError(error);
                });
            } else
                emitter.onError(new Exception("Realm Closed"));
        })
                .delay(3000, TimeUnit.MILLISECONDS);
    }

    /**
     * Like the other overloads, returns null for a missing or closed Realm, and this one also
     * returns null for a null search. Callers chain findAll or count directly on the result.
     */
    private RealmQuery<InboxMessage> search(Realm realm, SearchAction search) {
        if (realm != null && !realm.isClosed() && search != null) {
            return search(realm, search.getTerm(), search.getFilter());
        }

        return null;
    }

    /**
     * A null filter means no tag restriction, so only the term and the deleted flag apply.
     */
    private RealmQuery<InboxMessage> search(Realm realm, String term) {
        if (realm != null && !realm.isClosed()) {
            return search(realm, term, null);
        }

        return null;
    }

    /**
     * Matches on messageGuid alone and sorts newest first, without the deleted-flag condition the
     * other overloads add.
     */
    private RealmQuery<InboxMessage> search(Realm realm, Selection<String> selection) {
        if (realm != null && !realm.isClosed()) {

            /* Create String Array from Selects */
            List<String> list = new ArrayList<>();
            // The GUIDs are copied out of the Selection so they can be passed to the query's in
            // clause as a String array.
            for (String messageGuid : selection) {
                list.add(messageGuid);
            }

            return realm.where(InboxMessage.class)
                    .in("messageGuid", list.toArray(new String[0]))
                    .sort("creationDate", Sort.DESCENDING);
        }

        return null;
    }

    /**
     * Base query behind every overload except the selection one. It always drops messages flagged
     * as deleted, then optionally narrows by term and by tag.
     */
    private RealmQuery<InboxMessage> search(Realm realm, String term, IInboxFilter filter) {
        if (realm != null && !realm.isClosed()) {

            RealmQuery<InboxMessage> query = realm.where(InboxMessage.class)
                    .and()
                    .equalTo("isMarkedAsDeleted", false);

            if (!StringHelper.isNullOrEmpty(term)) {
                // The group keeps the OR between subject and body from binding to the deleted-flag
                // condition. For example, the term "gate" matches "Gate open" in either field,
                // ignoring case.
                query = query.and().beginGroup()
                        .contains("subject", term, Case.INSENSITIVE)
                        .or()
                        .contains("body", term, Case.INSENSITIVE)
                        .endGroup();
            }

            // InboxFilterAll adds no condition, the same as a null filter. Any other filter
            // restricts messageTag to its tag, ignoring case.
            if (filter != null && !(filter instanceof InboxFilterAll))
                query = query.and().equalTo("messageTag", filter.getTag(), Case.INSENSITIVE);

            // Sorting newest first by creationDate also fixes the row order of search exports.
            return query.sort("creationDate", Sort.DESCENDING);
        }

        return null;
    }
}
