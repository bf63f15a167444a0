package io.realm;

/** Stand-in for Realm's marker of a stored class (see Realm.java). */
public interface RealmModel {
}
