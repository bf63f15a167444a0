package io.realm;

/** Stand-in for Realm's listener of a collection's changes (see Realm.java). */
public interface OrderedRealmCollectionChangeListener<T> {

    void onChange(T collection, OrderedCollectionChangeSet changeSet);
}
