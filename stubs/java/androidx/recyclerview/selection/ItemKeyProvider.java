package androidx.recyclerview.selection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Stand-in (see Selection): maps adapter positions to selection keys and back. */
public abstract class ItemKeyProvider<K> {

    public static final int SCOPE_MAPPED = 0;
    public static final int SCOPE_CACHED = 1;

    protected ItemKeyProvider(int scope) {
    }

    /** The key of a position, or null. */
    @Nullable
    public abstract K getKey(int position);

    /** The position of a key, or RecyclerView.NO_POSITION. */
    public abstract int getPosition(@NonNull K key);
}
