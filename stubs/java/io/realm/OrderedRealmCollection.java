package io.realm;

import java.util.List;

/** Stand-in for Realm's ordered collection (see Realm.java): a list that follows the store. */
public interface OrderedRealmCollection<E> extends List<E> {
}
