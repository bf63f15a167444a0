/*
 * Runs its query again whenever the store's version has moved, and after a commit posts a
 * comparison against the last list its listeners heard, on the listeners' Looper.
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Realm's results (see Realm.java): a live list that runs its query again whenever the
 * database has changed, and tells its listeners, on the Looper that added them, after a commit that
 * changed its objects or their order.
 */
public class RealmResults<E extends RealmModel> extends AbstractList<E> implements OrderedRealmCollection<E> {

    private final RealmQuery<E> mQuery;
    private List<E> mItems = new ArrayList<>();
    private long mVersion = -1;
    private final List<OrderedRealmCollectionChangeListener<RealmResults<E>>> mListeners = new ArrayList<>();
    private Handler mHandler;
    private List<E> mNotified;
    private List<List<Object>> mNotifiedSignatures;

    RealmResults(RealmQuery<E> query) {
        mQuery = query;
    }

    private List<E> items() {
        mQuery.getRealm().checkOpen();
        if (mVersion != RealmStore.sVersion) {
            mVersion = RealmStore.sVersion;
            mItems = mQuery.evaluate();
        }
        return mItems;
    }

    @Override
    public E get(int location) {
        return items().get(location);
    }

    @Override
    public int size() {
        return items().size();
    }

    public boolean isValid() {
        return !mQuery.getRealm().isClosed();
    }

    public boolean isLoaded() {
        // Always true in this stub, whereas results from Realm's findAllAsync report false until
        // the background query finishes.
        return true;
    }

    public RealmResults<E> sort(String field) {
        return sort(field, Sort.ASCENDING);
    }

    public RealmResults<E> sort(String field, Sort order) {
        return new RealmResults<>(mQuery.sorted(field, order));
    }

    /** Deletes every object of these results; only within a transaction. */
    public boolean deleteAllFromRealm() {
        synchronized (RealmStore.LOCK) {
            RealmStore.checkInTransaction();
            List<E> all = new ArrayList<>(items());
            for (E object : all) {
                RealmStore.delete(object);
            }
            return !all.isEmpty();
        }
    }

    //region Listeners
    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            throw new IllegalStateException("Change listeners can only be added on a Looper thread.");
        }
        if (mHandler == null) {
            mHandler = new Handler(looper);
            remember();
        }
        mListeners.add(listener);
        RealmStore.register(this);
    }

    public void removeChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        mListeners.remove(listener);
    }

    public void removeAllChangeListeners() {
        mListeners.clear();
    }

    private void remember() {
        mNotified = new ArrayList<>(items());
        mNotifiedSignatures = new ArrayList<>();
        for (E object : mNotified) {
            mNotifiedSignatures.add(RealmStore.signature(object));
        }
    }

    /** Called after a commit: checks on the listeners' Looper whether these results changed. */
    void postCheck() {
        if (mHandler != null) {
            mHandler.post(() -> check(false));
        }
    }

    /** After findAllAsync: the listeners hear once that the results are loaded. */
    void postLoaded() {
        Looper looper = Looper.myLooper();
        if (looper != null) {
            new Handler(looper).post(() -> check(true));
        }
    }

    private void check(boolean loaded) {
        if (mListeners.isEmpty() || mQuery.getRealm().isClosed()) {
            return;
        }
        List<E> before = mNotified == null ? new ArrayList<>() : mNotified;
        List<List<Object>> beforeSignatures = mNotifiedSignatures == null ? new ArrayList<>() : mNotifiedSignatures;
        remember();
        if (!loaded && before.equals(mNotified) && beforeSignatures.equals(mNotifiedSignatures)) {
            return;
        }
        List<Integer> deletions = new ArrayList<>();
        for (int i = 0; i < before.size(); i++) {
            if (!mNotified.contains(before.get(i))) {
                deletions.add(i);
            }
        }
        List<Integer> insertions = new ArrayList<>();
        for (int i = 0; i < mNotified.size(); i++) {
            if (!before.contains(mNotified.get(i))) {
                insertions.add(i);
            }
        }
        // Realm reports a move as a deletion plus an insertion and an in-place edit in getChanges.
        // This diff goes by membership alone, so such objects land in neither array, though the
        // listeners are still called.
        OrderedCollectionChangeSet changeSet = new OrderedCollectionChangeSet(toArray(deletions), toArray(insertions));
        for (OrderedRealmCollectionChangeListener<RealmResults<E>> listener : new ArrayList<>(mListeners)) {
            listener.onChange(this, changeSet);
        }
    }

    private static int[] toArray(List<Integer> list) {
        int[] array = new int[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }
    //endregion
}
