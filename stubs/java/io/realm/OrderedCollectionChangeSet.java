package io.realm;

/** Stand-in for Realm's change set (see Realm.java): positions removed from the old list and added to the new. */
public class OrderedCollectionChangeSet {

    private final int[] mDeletions;
    private final int[] mInsertions;

    OrderedCollectionChangeSet(int[] deletions, int[] insertions) {
        mDeletions = deletions;
        mInsertions = insertions;
    }

    public int[] getDeletions() {
        return mDeletions;
    }

    public int[] getInsertions() {
        return mInsertions;
    }
}
