package androidx.recyclerview.selection;

/** Stand-in (see Selection): a selection that its owner may fill, as SelectionTracker.copySelection does. */
public final class MutableSelection<K> extends Selection<K> {

    public MutableSelection() {
    }
}
