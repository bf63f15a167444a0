package io.realm;

/** Stand-in for Realm's string comparison mode (see Realm.java). */
public enum Case {
    SENSITIVE, INSENSITIVE
}
