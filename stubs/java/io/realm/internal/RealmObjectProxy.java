package io.realm.internal;

/**
 * Stand-in for Realm's proxy interface (see io.realm.Realm). The in-memory store makes no proxy
 * subclasses, so no object implements it.
 */
public interface RealmObjectProxy {

    void realm$injectObjectContext();
}
