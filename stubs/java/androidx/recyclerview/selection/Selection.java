package androidx.recyclerview.selection;

import androidx.annotation.NonNull;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for androidx.recyclerview:recyclerview-selection (not served): the selected keys, in the
 * order they were selected.
 */
public class Selection<K> implements Iterable<K> {

    final Set<K> mKeys = new LinkedHashSet<>();

    Selection() {
    }

    public boolean contains(K key) {
        return mKeys.contains(key);
    }

    public int size() {
        return mKeys.size();
    }

    public boolean isEmpty() {
        return mKeys.isEmpty();
    }

    @NonNull
    @Override
    public Iterator<K> iterator() {
        return mKeys.iterator();
    }

    @Override
    public String toString() {
        return "Selection" + mKeys;
    }
}
