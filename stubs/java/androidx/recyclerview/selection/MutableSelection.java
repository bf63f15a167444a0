package androidx.recyclerview.selection;

/** Stand-in (see Selection): a selection that its owner may fill. */
public final class MutableSelection<K> extends Selection<K> {

    public MutableSelection() {
    }

    public boolean add(K key) {
        return mKeys.add(key);
    }
}
