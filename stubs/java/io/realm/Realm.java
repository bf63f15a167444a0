package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Realm Java (io.realm): its native core loads on Android devices only, so this is an
 * in-memory database with the members the app calls. Objects are kept per class; queries read the
 * models' fields by name; a write happens only inside a transaction, which is undone when it throws;
 * results are live and tell their listeners, on their own Looper, after each commit that changes them.
 * An asynchronous transaction runs on the calling thread's Looper, then calls back there. The
 * database is emptied when Realm.init is given another application context.
 */
public class Realm implements Closeable {

    private boolean mClosed;

    private Realm() {
    }

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        if (RealmStore.sContext != app) {
            RealmStore.reset(app);
        }
    }

    public static Realm getDefaultInstance() {
        if (RealmStore.sContext == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before creating a Realm instance.");
        }
        return new Realm();
    }

    public boolean isClosed() {
        return mClosed;
    }

    @Override
    public void close() {
        mClosed = true;
    }

    void checkOpen() {
        if (mClosed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> type) {
        checkOpen();
        return new RealmQuery<>(this, type);
    }

    //region Transactions
    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    public void executeTransaction(Transaction transaction) {
        checkOpen();
        synchronized (RealmStore.LOCK) {
            if (RealmStore.sTransactionThread == Thread.currentThread()) {
                throw new IllegalStateException("The Realm is already in a write transaction.");
            }
            Map<Class<?>, List<RealmModel>> backup = RealmStore.backup();
            RealmStore.sTransactionThread = Thread.currentThread();
            try {
                transaction.execute(this);
            } catch (RuntimeException | Error e) {
                RealmStore.restore(backup);
                throw e;
            } finally {
                RealmStore.sTransactionThread = null;
            }
        }
        RealmStore.committed();
    }

    public void executeTransactionAsync(Transaction transaction) {
        executeTransactionAsync(transaction, null, null);
    }

    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        executeTransactionAsync(transaction, onSuccess, null);
    }

    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess, final Transaction.OnError onError) {
        checkOpen();
        Runnable run = () -> {
            Throwable error = null;
            try (Realm background = new Realm()) {
                background.executeTransaction(transaction);
            } catch (Throwable e) {
                error = e;
            }
            if (mClosed) {
                return;
            }
            if (error == null) {
                if (onSuccess != null) {
                    onSuccess.onSuccess();
                }
            } else if (onError != null) {
                onError.onError(error);
            }
        };
        Looper looper = Looper.myLooper();
        if (looper == null) {
            run.run();
        } else {
            new Handler(looper).post(run);
        }
    }
    //endregion

    //region Objects
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkOpen();
        synchronized (RealmStore.LOCK) {
            return RealmStore.copyToStoreOrUpdate(object);
        }
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            stored.add(copyToRealmOrUpdate(object));
        }
        return stored;
    }

    public <E extends RealmModel> E copyFromRealm(E object) {
        checkOpen();
        synchronized (RealmStore.LOCK) {
            return RealmStore.deepCopy(object);
        }
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(copyFromRealm(object));
        }
        return copies;
    }

    public void deleteAll() {
        checkOpen();
        synchronized (RealmStore.LOCK) {
            RealmStore.checkInTransaction();
            RealmStore.clearAll();
        }
    }
    //endregion
}
