package androidx.recyclerview.selection;

/** Stand-in (see Selection): names the key type of a selection; the stand-in keeps no saved state. */
public final class StorageStrategy<K> {

    private StorageStrategy() {
    }

    public static StorageStrategy<String> createStringStorage() {
        return new StorageStrategy<>();
    }
}
