/*
 * Connects the inbox's local Realm store with the server calls, exposing each operation as an
 * RxJava Single or Completable. Messages fetched from the server pass through cache, which upserts
 * them while keeping the local read, synced and deleted flags. Deletion first flags rows locally,
 * sends their GUIDs to the server, then removes the rows the server confirms through the two
 * delete subscriber classes. The private query helpers build the Realm queries; all but the
 * selection lookup exclude rows flagged as deleted or inactive. Every Realm operation requires
 * mRealm to be open, and many complete their emitter from async transaction callbacks.
 */
package com.galvanix.accesscontrol.modules.inbox.api;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.selection.Selection;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.inbox.InboxModule;
import com.galvanix.accesscontrol.modules.inbox.api.cache.ICacheMessages;
import com.galvanix.accesscontrol.modules.inbox.api.delete_messages.DeleteMessages;
import com.galvanix.accesscontrol.modules.inbox.api.delete_messages.DeleteMessagesResult;
import com.galvanix.accesscontrol.modules.inbox.api.request_messages.IRequestMessages;
import com.galvanix.accesscontrol.modules.inbox.api.request_messages.RequestMessages;
import com.galvanix.accesscontrol.modules.inbox.api.search.ISearchMessages;
import com.galvanix.accesscontrol.modules.inbox.api.search_by_uuid.ISearchByUUID;
import com.galvanix.accesscontrol.modules.inbox.api.search_by_uuids.ISearchByUUIDs;
import com.galvanix.accesscontrol.modules.inbox.api.send_received_receipt.SendReceivedReceipt;
import com.galvanix.accesscontrol.modules.inbox.lib.CSVWriter;
import com.galvanix.accesscontrol.modules.inbox.model.ExportResult;
import com.galvanix.accesscontrol.modules.inbox.model.LoadResult;
import com.galvanix.accesscontrol.modules.inbox.model.SearchAction;
import com.galvanix.accesscontrol.modules.inbox.model.SearchResult;
import com.galvanix.accesscontrol.modules.inbox.model.filters.IInboxFilter;
import com.galvanix.accesscontrol.modules.inbox.model.filters.InboxFilterAll;
import com.galvanix.openitemsdk.helpers.DateHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.InboxMessage;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;
import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.exceptions.RealmException;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class InboxRepository implements IInboxRepository {
    private static final String TAG = "InboxRepository";

    /**
     * Gates only the logging done through debug(); other calls in this class log through
     * InboxModule directly.
     */
    private boolean mDebug = false;

    /**
     * Package-visible so the delete subscriber classes can use it; null after the no-argument
     * constructor, in which case the Realm-backed methods error out or return empty results. A
     * Realm instance is confined to the thread that opened it.
     */
    Realm mRealm;

    public InboxRepository() {}

    public InboxRepository(IRequestMessages requestMessages, ISearchMessages searchMessages, ISearchByUUID searchByUUID, ISearchByUUIDs searchByUUIDs, ICacheMessages cacheMessages) {
    }

    public InboxRepository(Realm realm) {
        mRealm = realm;
    }

    /**
     * Returns this so it can be chained after construction.
     */
    public InboxRepository setDebug(boolean value) {
        mDebug = value;
        return this;
    }

    private void debug(String tag, String msg) {
        if (mDebug)
            InboxModule.debug(tag, msg);
    }

    //region ** Search **//
    @Override
    public Single<SearchResult> search(String messageGuid) {
        // Three outcomes: a GUID with an open Realm always succeeds, carrying a null item when no
        // visible row matches; a GUID with a null or closed Realm fails with a RealmException; a
        // null or empty GUID fails as invalid whatever the Realm state.
        return Single.create(singleEmitter -> {
            if (!StringHelper.isNullOrEmpty(messageGuid) && mRealm != null && !mRealm.isClosed()) {
                // Runs synchronously against mRealm on the subscribing thread, so the Single must
                // be subscribed on the thread that owns that Realm.
                InboxMessage item = searchByMessageID( mRealm, messageGuid).findFirst();
                InboxModule.debug(TAG, "onSearch", "Local Search MessageGUID ( " + messageGuid + " ) Message: " + item);
                singleEmitter.onSuccess(new SearchResult(item));
            } else if (!StringHelper.isNullOrEmpty(messageGuid) && ( mRealm == null || mRealm.isClosed() )) {
                singleEmitter.onError(new RealmException("RealmNullOrClosedException"));
            } else {
                singleEmitter.onError(new Exception("InvalidMessageGUID"));
            }
        });
    }

    @Override
    public Single<SearchResult> search(SearchAction search) {
        // A null action fails immediately without touching Realm; otherwise subscription is forced
        // onto the main thread, which has the looper Realm's async queries need, and the result is
        // delayed by 500 ms.
        return (search != null ) ? Single.create(new SingleOnSubscribe<SearchResult>() {
            @Override
            public void subscribe(SingleEmitter<SearchResult> e) {
                if (mRealm != null && !mRealm.isClosed()) {
                    // findAllAsync returns live results that load in the background, so the
                    // SearchResult can be emitted before the rows have finished loading.
                    RealmResults<InboxMessage> results = search( mRealm, search.getTerm()).findAllAsync();
                    InboxModule.info( TAG,"(onSearch) Term: " + search.getTerm() + " Filter: " + search.getFilter());
                    e.onSuccess(new SearchResult(search.getTerm(), search.getFilter(), results));
                } else {
                    e.onError(new Exception("Realm Closed"));
                }
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).delay(500, TimeUnit.MILLISECONDS) : Single.error(new Exception("InvalidSearchException"));
    }

    /**
     * Returns the newest non-null lastModifiedDate among rows of the given type, converted by
     * DateHelper.getDateUTC, or null when the Realm is null or closed or no row has a date.
     */
    public static <E extends RealmObject> Date getLastModifiedDateUTC(Realm realm, Class<E> type) {
        Date date = null;
        if (realm != null && !realm.isClosed()) {
            date = realm.where( type ).isNotNull("lastModifiedDate").maximumDate("lastModifiedDate");
            if (date != null) {
                date = DateHelper.getDateUTC(date);
            }
        }
        return date;
    }

    @Override
    public Single<LoadResult> getMessages(SearchAction action) {
        if ( mRealm != null && !mRealm.isClosed() ) {
            // Null when no cached message has a lastModifiedDate; the value is passed as the
            // request's date argument.
            Date date = getLastModifiedDateUTC( mRealm, InboxMessage.class );
            // Results are observed on the main thread because cache starts an async Realm
            // transaction, which needs a looper thread.
            return new RequestMessages().request(0, 100, AppData.getInstance().getUserNotificationTags(), date)
                    .observeOn(AndroidSchedulers.mainThread()).flatMap(messages -> {
                        if (messages != null) {
                            // A response carrying any exception fails the Single with the first
                            // one, and the messages that came with it are not cached.
                            if (messages.getExceptions() != null && messages.getExceptions().size() != 0 ) {
                                Log.d( TAG, "(getMessages) Exception: " + messages.getMessages().size());
                                return Single.error( messages.getExceptions().get(0) );
                            } else {
                                Log.d( TAG, "(getMessages) Messages: " + messages.getMessages().size());
                                return cache( action, messages.getMessages() );
                            }
                        } else {
                            // A null response counts as nothing new: an empty LoadResult tagged
                            // with the action's term and filter.
                            return Single.just( new LoadResult( action.getTerm(), action.getFilter(), new ArrayList<>() ) );
                        }
                    });
        } else {
            // Unlike most operations here, a null or closed Realm yields an empty result rather
            // than an error.
            return Single.just( new LoadResult( action.getTerm(), action.getFilter(), new ArrayList<>() ) );
        }
    }

    public Single<LoadResult> cache( SearchAction action, List<InboxMessage> messages) {

        // Subscribed on the main thread because executeTransactionAsync needs a looper thread to
        // deliver its success and error callbacks.
        return Single.create(new SingleOnSubscribe<LoadResult>() {
            @Override
            public void subscribe(@NonNull SingleEmitter<LoadResult> emitter) throws Throwable {
                // Null or empty input short-circuits to an empty LoadResult without opening a
                // transaction.
                if (messages != null && messages.size() > 0) {
                    InboxModule.debug(TAG, "(cache) Saving Messages to Local Cache: " + messages.size());
                    if ( mRealm != null && !mRealm.isClosed() ) {
                        mRealm.executeTransactionAsync(realm -> {
                                    for (InboxMessage m : messages) {
                                        try {
                                            // The stored copy's local flags are written onto the
                                            // incoming object before the upsert. Example: a
                                            // message the user already read arrives again from the
                                            // server and is stored with read still true.
                                            InboxMessage original = realm.where( InboxMessage.class ).equalTo("messageGuid", m.getMessageGuid() ).findFirst();
                                            if (original != null) {
                                                InboxModule.debug(TAG, "(cache) Local Copy Found: Persist Flags");
                                                m.setSynced( original.isSynced() );
                                                m.setRead( original.isRead() );
                                                m.setMarkedAsDeleted( original.isMarkedAsDeleted() );
                                            }
                                            // Inserts new rows and replaces existing ones;
                                            // copyToRealmOrUpdate matches existing rows by the
                                            // model's primary key.
                                            realm.copyToRealmOrUpdate(m);
                                        } catch (Exception e) {
                                            // A failure on one message is logged and skipped, so
                                            // the rest of the batch is still saved.
                                            InboxModule.debug(TAG, "(cache) Exception: " + e);
                                        }
                                    }
                                },
                                () -> emitter.onSuccess( new LoadResult( action.getTerm(), action.getFilter(), messages)),
                                emitter::onError);
                    } else {
                        emitter.onError( new RealmException("Realm Closed" ));
                    }
                } else {
                    InboxModule.debug(TAG, "(cache) No Messages to Cache");
                    emitter.onSuccess( new LoadResult( action.getTerm(), action.getFilter(), new ArrayList<>()) );
                }
            }
        }).subscribeOn(AndroidSchedulers.mainThread());

    }
    //endregion

    //region ** Delete Messages **//

    @Override
    public Single<DeleteMessagesResult> deleteMessages(Selection<String> selection) {

        // Three stages: flag the selected rows as deleted and collect their GUIDs, send those
        // GUIDs to the server, then physically remove the GUIDs listed in the server's result via
        // DeleteFromRealmSubscriber. Flagged rows already drop out of the filtered queries, so
        // they disappear from searches before the server answers.
        return Single.create(new SingleOnSubscribe<List<String>>() {
            @Override
            public void subscribe(@NonNull SingleEmitter<List<String>> emitter) throws Throwable {
                if (mRealm != null && !mRealm.isClosed()) {
                    // Filled inside the background transaction and read only in the success
                    // callback, which runs after the commit; only GUIDs of rows actually found are
                    // added, so an unknown GUID in the selection is dropped.
                    List<String> messages = new ArrayList<>();
                    mRealm.executeTransactionAsync(realm -> {
                        List<String> list = new ArrayList<>();
                        // The Selection is copied into a list so it can be handed to Realm's in()
                        // as a String array.
                        for ( String messageGuid : selection ) {
                            list.add( messageGuid );
                        }

                        RealmResults<InboxMessage> markforDeletion = realm.where( InboxMessage.class ).in("messageGuid", list.toArray( new String[ 0 ] )).findAll();
                        for (InboxMessage m : markforDeletion) {
                            try {
                                m.setMarkedAsDeleted( true );
                                messages.add( m.getMessageGuid() );
                            } catch (Exception ignore) {}
                        }
                    }, () -> {
                        emitter.onSuccess(  messages  );
                    }, e -> {
                        emitter.onError( e );
                    });
                } else {
                    InboxModule.debug(TAG, "onDeleteMessages", "Exception: Realm Null Or Closed." );
                    emitter.onError( new RealmException( "RealmNullOrClosed" ) );
                }
            }
        })
        .flatMap(messages -> {
            // The server's result, not this local list, decides which rows the next stage removes.
            return new DeleteMessages().delete( messages );
        })
        .flatMap(result -> {
            return Single.create(new DeleteFromRealmSubscriber(this, result));
        })
        .subscribeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable deleteMessages(SearchAction search) {
        // Same three-stage flow as the selection overload, but the rows come from the action's
        // term and filter, and the final DeleteMessagesResult is dropped so callers see only
        // completion or an error.
        return Single.create(new SingleOnSubscribe<List<String>>() {
            @Override
            public void subscribe(@NonNull SingleEmitter<List<String>> emitter) throws Throwable {
                if (mRealm != null && !mRealm.isClosed()) {
                    List<String> messages = new ArrayList<>();
                    mRealm.executeTransactionAsync(realm -> {
                        // Only active rows not yet flagged match; for example, term "door" flags
                        // every such message whose subject or body contains it.
                        RealmResults<InboxMessage> list = search( realm, search ).findAll();

                        for (InboxMessage m : list) {
                            try {
                                m.setMarkedAsDeleted( true );
                                messages.add( m.getMessageGuid() );
                            } catch (Exception ignore) {}
                        }
                    }, () -> {
                        emitter.onSuccess(  messages  );
                    }, e -> {
                        emitter.onError( e );
                    });
                } else {
                    InboxModule.debug(TAG, "onDeleteMessages", "Exception: Realm Null Or Closed." );
                    emitter.onError( new RealmException( "RealmNullOrClosed" ));
                }
            }
        })
        .flatMap( list -> {
            return new DeleteMessages().delete( list );
        })
        .flatMap( result -> {
            return Single.create(new DeleteSearchFromRealmSubscriber(this, result));
        })
        .flatMapCompletable(result -> {
            // Turns the emitted result into plain completion.
            return Completable.complete();
        })
        .subscribeOn(AndroidSchedulers.mainThread());
    }
    //endregion

    //region ** Mark As Read
    @Override
    public Completable markAsRead(SearchAction action) {
        // Completes once the transaction commits; the rows affected are those the action's term
        // and filter currently show.
        return Completable.create(emitter -> {
            if ( mRealm != null && !mRealm.isClosed() ) {
                // This try catches errors raised while starting the transaction; errors inside the
                // transaction arrive through the error callback instead.
                try {
                    mRealm.executeTransactionAsync(realm -> {
                                final RealmResults<InboxMessage> list = search( realm, action.getTerm(), action.getFilter() ).findAll();
                                if (list != null) {
                                    InboxModule.debug(TAG, "(onMarkAsRead) MarkAsRead: " + list.size());
                                    for (InboxMessage inboxMessage : list) {
                                        inboxMessage.setRead( true ); // persist isRead flag
                                    }
                                }
                    }, emitter::onComplete, emitter::onError );
                } catch (Exception ex) {
                    InboxModule.debug(TAG, "(onMarkAsRead) Exception: " + ex.toString());
                    emitter.onError( ex );
                }
            } else {
                emitter.onError( new RealmException( "Realm Closed" ) );
            }
        });
    }
    //endregion

    //region ** Export To File **
    @Override
    public Single<ExportResult> export(Context context, String filename, SimpleDateFormat format, SearchAction action) {

        // Using the application context keeps the subscription from holding the caller's context.
        Context appContext = context.getApplicationContext();

        // No subscribeOn here, so the Single must be subscribed on the looper thread that owns
        // mRealm; its result is delayed by 2000 ms.
        return Single.create(new SingleOnSubscribe<ExportResult>() {
            @Override
            public void subscribe(SingleEmitter<ExportResult> e) {
                if (mRealm != null && !mRealm.isClosed()) {
                    // Counted on the subscribing thread before the transaction starts; this count,
                    // not the number of rows written, goes into ExportResult.
                    final long count = search( mRealm, action).count();
                    // The transaction block writes no Realm data; it runs the export on Realm's
                    // background thread with its own Realm instance, and the success callback then
                    // emits the result.
                    mRealm.executeTransactionAsync(realm -> {
                                // The file sits in the app's private files directory; FileWriter
                                // truncates it, so each export replaces the previous one with the
                                // same name.
                                File file = new File( appContext.getFilesDir(), filename );
                                try {
                                    CSVWriter writer = new CSVWriter(new FileWriter( file ) );

                                    try
                                    {
                                        // copyFromRealm detaches the rows into plain objects that
                                        // stay readable after the transaction's Realm closes.
                                        List<InboxMessage> messages = realm.copyFromRealm( search( realm, action).findAll() );

                                        // Write the header row - Date, Message Tag, Subject, Body
                                        writer.writeNext(new String[]{"creationDate", "messageTag", "subject", "body"});

                                        // Line breaks are stripped from subject and body so each
                                        // message stays on one CSV row; dates use the caller's
                                        // SimpleDateFormat.
                                        for (InboxMessage message : messages)
                                            writer.writeNext(new String[]{format.format(message.getCreationDate()), message.getMessageType(), message.getSubject().replace("\n","").replace("\r",""), message.getBody().replace("\n","").replace("\r","") } );
                                    } catch ( Exception ex) {
                                        e.onError( ex );
                                    } finally {
                                        writer.close();
                                        writer.flush();
                                    }
                                } catch ( Exception ex) {
                                    e.onError( ex );
                                }
                            },
                            () -> {
                                e.onSuccess( new ExportResult( filename, count ) );
                            }, e::onError);
                } else {
                    e.onError( new RealmException( "Realm Closed" ) );
                }
        } }).delay( 2000, TimeUnit.MILLISECONDS );
    }

    //region ** Export By MessageGuid

    @Override
    public Single<ExportResult> export(Context context,
                                       String filename,
                                       SimpleDateFormat format,
                                       Selection<String> selection) {
        Context appContext = context.getApplicationContext();
        // A null selection yields an ExportResult with count 0 and creates no file.
        if (selection != null) {
            return Single.create(new SingleOnSubscribe<ExportResult>() {
                @Override
                public void subscribe(SingleEmitter<ExportResult> e) {
                    if (mRealm != null && !mRealm.isClosed()) {
                        // Reports the selection size; selecting three GUIDs of which two are
                        // stored gives count 3 with two data rows.
                        final long count = selection.size();
                        InboxModule.debug(TAG, "(onExport) Exporting: " + count);
                        // Unlike the search-based export, this runs synchronously with mRealm on
                        // the subscribing thread, with no transaction.
                        File file = new File( appContext.getFilesDir(), filename );
                        try {
                            CSVWriter writer = new CSVWriter(new FileWriter( file ) );
                            try
                            {
                                // The selection lookup applies no deleted or active filter, so
                                // messages already flagged as deleted are still exported.
                                List<InboxMessage> messages = mRealm.copyFromRealm( search( mRealm, selection).findAll() );

                                writer.writeNext(new String[]{"creationDate", "messageTag", "subject", "body"});

                                for (InboxMessage message : messages)
                                    writer.writeNext(new String[]{format.format(message.getCreationDate()),
                                            message.getMessageType(),
                                            message.getSubject().replace("\n","").replace("\r",""),
                                            message.getBody().replace("\n","").replace("\r","")
                                    } );
                                InboxModule.debug(TAG, "(onExport) Export Successful: " + filename );
                            } catch ( Exception ex) {
                                InboxModule.debug(TAG, "(onExport) Export Failed: " + ex);
                                e.onError( ex );
                                // Returning skips onSuccess after the error; the finally block
                                // still flushes and closes the writer.
                                return;
                            } finally {
                                writer.flush();
                                writer.close();
                            }
                            // Reached only after the writer has been flushed and closed.
                            e.onSuccess( new ExportResult( filename, count ) );
                        } catch ( Exception ex) {
                            InboxModule.debug(TAG, "(onExport) Export Failed: " + ex);
                            // Catches failures opening the file, which happen before the inner try
                            // starts.
                            e.onError( ex );
                        }
                    } else {
                        e.onError( new RealmException( "Realm Closed" ) );
                    }
                } }).delay( 2000, TimeUnit.MILLISECONDS );
        } else {
            InboxModule.debug(TAG, "(onExport) No Messages Marked for Export" );
            return Single.just( new ExportResult( filename, 0 ) );
        }
    }
    //endregion

    //endregion

    //region ** Helpers **

    private RealmQuery<InboxMessage> search(Realm realm, SearchAction action) {
        // Returns null for a null or closed Realm or a null action.
        if (realm != null && !realm.isClosed() && action != null)
            return search( realm, action.getTerm(), action.getFilter());
        else
            return null;
    }

    /**
     * Term-only search with no tag filter.
     */
    private RealmQuery<InboxMessage> search(Realm realm, String term) {
        if (realm != null && !realm.isClosed())
            return search( realm, term, null);
        else
            return null;
    }

    /**
     * Matches one GUID ignoring case, but only among active rows not flagged as deleted, so a
     * soft-deleted message is not found by its GUID.
     */
    private RealmQuery<InboxMessage> searchByMessageID( Realm realm, String messageGuid) {
        RealmQuery<InboxMessage> query = null;
        if (realm != null && !realm.isClosed()) {
            query = realm.where(InboxMessage.class).and()
                    .equalTo("isMarkedAsDeleted", false).and()
                    .equalTo("isActive", true).and()
                    .equalTo("messageGuid", messageGuid, Case.INSENSITIVE);
        }
        return query;
    }

    /**
     * GUID lookup used by export; it keeps inactive and flagged rows and sorts newest first.
     */
    private RealmQuery<InboxMessage> search(Realm realm, Selection<String> messages) {
        if (realm != null && !realm.isClosed()) {

            List<String> list = new ArrayList<>();
            for ( String messageGuid : messages ) {
                list.add( messageGuid );
            }

            return realm.where( InboxMessage.class )
                    .in("messageGuid", list.toArray( new String[ 0 ] ))
                    .sort("creationDate", Sort.DESCENDING);
        } else
            return null;
    }

    private RealmQuery<InboxMessage> search(Realm realm, String term, IInboxFilter filter) {
        if (realm != null && !realm.isClosed()) {

            // Base conditions for every term search: only active rows not flagged as deleted.
            RealmQuery<InboxMessage> query = realm.where(InboxMessage.class).and()
                    .equalTo("isMarkedAsDeleted", false).and()
                    .equalTo("isActive", true);


            // The group keeps the OR local: term "door" gives active and not deleted and (subject
            // contains door or body contains door), ignoring case; a null or empty term adds
            // nothing.
            if (!StringHelper.isNullOrEmpty(term))
                query = query.and()
                        .beginGroup()
                        .contains("subject", term, Case.INSENSITIVE)
                        .or()
                        .contains("body", term, Case.INSENSITIVE)
                        .endGroup();

            // A null filter or InboxFilterAll leaves tags unrestricted; any other filter requires
            // messageTag to equal its tag, ignoring case.
            if (filter != null && !(filter instanceof InboxFilterAll))
                query = query.and()
                        .equalTo("messageTag", filter.getTag(), Case.INSENSITIVE);

            // Newest creationDate first.
            return query.sort("creationDate", Sort.DESCENDING);

        } else
            return null;
    }
    //endregion

    //region ** Send Received Receipt
    @Override
    public Completable sendReceivedReceipt() {

        // A null or closed Realm completes immediately without sending anything.
        if (mRealm != null && !mRealm.isClosed()) {

            // No subscribeOn: this must be subscribed on the looper thread that owns mRealm for
            // the async transaction to start.
            return Single.create(new SingleOnSubscribe<List<String>>() {
                @Override
                public void subscribe(@NonNull SingleEmitter<List<String>> emitter) throws Throwable {
                    List<String> list = new ArrayList<>();
                    mRealm.executeTransactionAsync(realm -> {
                        // The empty term adds no text condition, so this collects every active,
                        // undeleted message whose isReceived is false.
                        final RealmResults<InboxMessage> messages = search( realm, "").equalTo("isReceived", false ).findAll();
                        for (InboxMessage m : messages)
                            if (m != null) {
                                list.add( m.getMessageGuid() );
                            }
                    }, () -> {
                        emitter.onSuccess( list );
                    }, emitter::onError);
                }
            })
            .flatMapCompletable( list -> {
                // All collected GUIDs go to the server in one call, and the Completable finishes
                // when that call does.
                return new SendReceivedReceipt().sendReceivedReceipt( list );
            });

        } else {
            debug(TAG, "Realm Closed / Empty");
            return Completable.complete();
        }
    }
    //endregion

}
