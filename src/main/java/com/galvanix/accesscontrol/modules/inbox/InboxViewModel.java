/*
 * Holds a Realm and an InboxRepository for the view model's lifetime and turns UI calls into
 * repository streams, all added to one CompositeDisposable. The current SearchAction, a term plus
 * a filter, is the shared state. Searching, export by search, deleteAll and markAsRead all act on
 * it. Each delete and mark-read ends by searching it again, so the list stays current. onCleared
 * disposes the streams and then closes the Realm.
 */
package com.galvanix.accesscontrol.modules.inbox;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.selection.MutableSelection;
import androidx.recyclerview.selection.Selection;

import com.galvanix.accesscontrol.AppModuleViewModel;
import com.galvanix.accesscontrol.modules.inbox.api.IInboxRepository;
import com.galvanix.accesscontrol.modules.inbox.api.InboxRepository;
import com.galvanix.accesscontrol.modules.inbox.api.delete_messages.DeleteMessagesResult;
import com.galvanix.accesscontrol.modules.inbox.lib.Event;
import com.galvanix.accesscontrol.modules.inbox.model.ExportResult;
import com.galvanix.accesscontrol.modules.inbox.model.LoadResult;
import com.galvanix.accesscontrol.modules.inbox.model.SearchAction;
import com.galvanix.accesscontrol.modules.inbox.model.SearchResult;
import com.galvanix.accesscontrol.modules.inbox.model.filters.IInboxFilter;
import com.galvanix.accesscontrol.modules.inbox.model.filters.InboxFilter;
import com.galvanix.accesscontrol.modules.inbox.model.filters.InboxFilterAll;
import com.galvanix.accesscontrol.modules.inbox.model.filters.InboxFilterUrgent;
import com.galvanix.openitemsdk.helpers.communication.InboxMessage;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Drives InboxFragment. It keeps what the inbox shows (a term and a filter) and posts each result
 * as a one-shot Event. The first search also loads from the server: the stored messages are posted
 * first as pending, then the load's result; after a load that succeeded the search runs again and
 * the received receipts are sent. The repository's Realm work is subscribed on the main thread,
 * which owns the view model's Realm, and every result is posted from there.
 */
public class InboxViewModel extends AndroidViewModel {

    private static final String TAG = "InboxViewModel";

    /**
     * Opened in the constructor and closed in onCleared; the repository is built on this same
     * instance.
     */
    private final Realm realm;
    private final IInboxRepository repository;
    private final CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Holds only the filters whose register() returned true, in the order they are listed in the
     * constructor.
     */
    private final List<IInboxFilter> filters = new ArrayList<>();
    private final MutableLiveData<Event<SearchResult>> search = new MutableLiveData<>();
    private final MutableLiveData<Event<ExportResult>> export = new MutableLiveData<>();
    private final MutableLiveData<Event<DeleteMessagesResult>> delete = new MutableLiveData<>();

    private AppModuleViewModel module;
    private SearchAction action;
    /**
     * Set by refresh, so only the first term search triggers a server load; a filter change never
     * does.
     */
    private boolean loaded;

    public InboxViewModel(Application application) {
        super(application);
        // A Realm instance is confined to the thread that opened it; results below are delivered
        // on the main thread to match.
        realm = Realm.getDefaultInstance();
        repository = new InboxRepository(realm);

        for (IInboxFilter filter : new IInboxFilter[]{new InboxFilterAll(), new InboxFilter(InboxMessage.TAG_COURTESY),
                new InboxFilter(InboxMessage.TAG_GENERAL), new InboxFilter(InboxMessage.TAG_PROMOTIONS), new InboxFilterUrgent()}) {
            if (filter.register()) {
                filters.add(filter);
            }
        }
        // Starts with an empty term and the first registered filter.
        action = new SearchAction("", filters.get(0));
    }

    public void bind(AppModuleViewModel module) {
        this.module = module;
    }

    public LiveData<Event<SearchResult>> search() {
        return search;
    }

    public void search(String term) {
        action = new SearchAction(term, action.getFilter());
        if (loaded) {
            search(action);
        } else {
            // Before the first load, the term is searched through refresh, which also fetches from
            // the server.
            refresh();
        }
    }

    public void search(IInboxFilter filter) {
        // Keeps the term; a filter change only searches the local store, even before any load.
        action = new SearchAction(action.getTerm(), filter);
        search(action);
    }

    private void search(SearchAction current) {
        // A failed search still posts, as a SearchResult that carries the throwable, so observers
        // always get an answer.
        disposable.add(repository.search(current)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> search.setValue(new Event<>(result)),
                        throwable -> search.setValue(new Event<>(new SearchResult(throwable)))));
    }

    /** The stored messages (pending), then the server's, then a search again and the received receipts. */
    public void refresh() {
        // Set before the streams run, so a term search made during the load does not start a
        // second load.
        loaded = true;
        // The load uses the action as it was when refresh began. The follow-up search below reads
        // the field again, so it picks up a term or filter changed in the meantime.
        final SearchAction current = action;
        // An error in this first local search or in the load is posted as a LoadResult with the
        // refresh's term and filter.
        disposable.add(repository.search(current)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(local -> {
                    // Posts the stored messages, flagged pending, before the server request
                    // starts.
                    search.setValue(new Event<>(local.setPending(true)));
                    return repository.getMessages(current).observeOn(AndroidSchedulers.mainThread());
                })
                .subscribe(result -> {
                    search.setValue(new Event<>(result));
                    // A fresh local search, because the load may have changed the stored messages;
                    // its stream is added to the same disposable.
                    disposable.add(repository.search(action)
                            .observeOn(AndroidSchedulers.mainThread())
                            .flatMapCompletable(searched -> {
                                search.setValue(new Event<>(searched));
                                // Receipts are sent only after that search has posted; their
                                // outcome is only logged.
                                return repository.sendReceivedReceipt();
                            })
                            .subscribe(() -> InboxModule.debug(TAG, "refresh", "Received receipts sent"),
                                    throwable -> InboxModule.debug(TAG, "refresh", "Exception: " + throwable)));
                }, throwable -> search.setValue(new Event<>(new LoadResult(current.getTerm(), current.getFilter(), throwable)))));
    }

    public LiveData<Event<ExportResult>> export() {
        return export;
    }

    public void export(String filename) {
        export(filename, repository.export(getApplication(), filename, exportDateFormat(), action));
    }

    public void export(String filename, Selection<String> selection) {
        export(filename, repository.export(getApplication(), filename, exportDateFormat(), selection));
    }

    private void export(String filename, Single<ExportResult> single) {
        // Subscribed and observed on the main thread, where the view model's Realm lives; a
        // failure becomes an ExportResult naming the file.
        disposable.add(single.subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> export.setValue(new Event<>(result)),
                        throwable -> export.setValue(new Event<>(new ExportResult(filename, throwable)))));
    }

    public LiveData<Event<DeleteMessagesResult>> delete() {
        return delete;
    }

    /** Deletes one message, as a swipe does. */
    public void delete(String guid) {
        MutableSelection<String> selection = new MutableSelection<>();
        // Wraps the one GUID in a selection so that single and multiple deletes share one path.
        selection.add(guid);
        delete(selection);
    }

    public void delete(Selection<String> selection) {
        disposable.add(repository.deleteMessages(selection)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // Whether the delete succeeds or fails, the list is searched again afterwards
                    // so it shows what the store now holds.
                    delete.setValue(new Event<>(result));
                    search(action);
                }, throwable -> {
                    delete.setValue(new Event<>(new DeleteMessagesResult(throwable)));
                    search(action);
                }));
    }

    public void deleteAll() {
        disposable.add(repository.deleteMessages(action)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> search(action), throwable -> {
                    delete.setValue(new Event<>(new DeleteMessagesResult(throwable)));
                    search(action);
                }));
    }

    public void markAsRead() {
        // Errors are only logged, and the list is searched again only on success.
        disposable.add(repository.markAsRead(action)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> search(action),
                        throwable -> InboxModule.debug(TAG, "markAsRead", "Exception: " + throwable)));
    }

    /** A new file name for an export, of the time it is asked for. */
    public String getExportFilename() {
        // The name holds year, month, day, hour, minute and second with US digits, so two exports
        // in the same second get the same name.
        return "inbox_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".csv";
    }

    private static SimpleDateFormat exportDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
    }

    public IInboxFilter getFilter() {
        return action.getFilter();
    }

    public List<IInboxFilter> getFilters() {
        return filters;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Streams are disposed before the Realm is closed, so none still running is left working
        // against a closed instance.
        disposable.dispose();
        realm.close();
    }
}
