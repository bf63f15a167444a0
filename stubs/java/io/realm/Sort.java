package io.realm;

/** Stand-in for Realm's sort order (see Realm.java). */
public enum Sort {
    ASCENDING, DESCENDING
}
