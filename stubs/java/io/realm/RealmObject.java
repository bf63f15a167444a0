package io.realm;

/** Stand-in for Realm's base class of stored objects (see Realm.java). */
public abstract class RealmObject implements RealmModel {

    /** Removes this stored object from the Realm; only within a transaction. */
    public final void deleteFromRealm() {
        synchronized (RealmStore.LOCK) {
            RealmStore.delete(this);
        }
    }
}
