package androidx.recyclerview.selection;

import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (see Selection) for the tracker of a RecyclerView's selection: a long press on an item
 * selects it and starts selecting; while a selection exists, a tap on an item toggles it and does not
 * reach the item's own click listener. Changed items are rebound, and keys whose item left the
 * adapter are dropped from the selection.
 */
public class SelectionTracker<K> {

    private final RecyclerView mRecyclerView;
    private final ItemKeyProvider<K> mKeyProvider;
    private final ItemDetailsLookup<K> mDetailsLookup;
    private final Selection<K> mSelection = new Selection<>();
    private final List<SelectionObserver<K>> mObservers = new ArrayList<>();

    SelectionTracker(RecyclerView recyclerView, ItemKeyProvider<K> keyProvider, ItemDetailsLookup<K> detailsLookup) {
        mRecyclerView = recyclerView;
        mKeyProvider = keyProvider;
        mDetailsLookup = detailsLookup;
    }

    public void addObserver(@NonNull SelectionObserver<K> observer) {
        mObservers.add(observer);
    }

    private boolean hasSelection() {
        return !mSelection.isEmpty();
    }

    @NonNull
    public Selection<K> getSelection() {
        return mSelection;
    }

    public void copySelection(@NonNull MutableSelection<K> dest) {
        dest.mKeys.clear();
        dest.mKeys.addAll(mSelection.mKeys);
    }

    public boolean isSelected(K key) {
        return key != null && mSelection.contains(key);
    }

    private boolean select(@NonNull K key) {
        if (!mSelection.mKeys.add(key)) {
            return false;
        }
        changed(key);
        return true;
    }

    private boolean deselect(@NonNull K key) {
        if (!mSelection.mKeys.remove(key)) {
            return false;
        }
        changed(key);
        return true;
    }

    public boolean clearSelection() {
        if (mSelection.isEmpty()) {
            return false;
        }
        for (K key : new ArrayList<>(mSelection.mKeys)) {
            mSelection.mKeys.remove(key);
            rebind(key);
        }
        notifyObservers();
        return true;
    }

    private void changed(K key) {
        rebind(key);
        notifyObservers();
    }

    private void rebind(K key) {
        int position = mKeyProvider.getPosition(key);
        RecyclerView.Adapter<?> adapter = mRecyclerView.getAdapter();
        if (position != RecyclerView.NO_POSITION && adapter != null) {
            adapter.notifyItemChanged(position);
        }
    }

    private void notifyObservers() {
        for (SelectionObserver<K> observer : new ArrayList<>(mObservers)) {
            observer.onSelectionChanged();
        }
    }

    /** Drops the keys that no longer have an item. */
    private void onDataSetChanged() {
        boolean removed = mSelection.mKeys.removeIf(key -> mKeyProvider.getPosition(key) == RecyclerView.NO_POSITION);
        if (removed) {
            notifyObservers();
        }
    }

    private K keyAt(MotionEvent e) {
        ItemDetailsLookup.ItemDetails<K> details = mDetailsLookup.getItemDetails(e);
        return details == null ? null : details.getSelectionKey();
    }

    private void attach() {
        final boolean[] consume = new boolean[1];
        final GestureDetector detector = new GestureDetector(mRecyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                K key = keyAt(e);
                if (key != null) {
                    consume[0] = true;
                    select(key);
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                K key = keyAt(e);
                if (key != null && hasSelection()) {
                    if (!deselect(key)) {
                        select(key);
                    }
                }
                return true;
            }
        });
        mRecyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    consume[0] = hasSelection() && keyAt(e) != null;
                }
                detector.onTouchEvent(e);
                return consume[0];
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                detector.onTouchEvent(e);
            }
        });
        RecyclerView.Adapter<?> adapter = mRecyclerView.getAdapter();
        if (adapter != null) {
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    onDataSetChanged();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    onDataSetChanged();
                }
            });
        }
    }

    public abstract static class SelectionObserver<K> {

        public void onSelectionChanged() {
        }
    }

    public static final class Builder<K> {

        private final RecyclerView mRecyclerView;
        private final ItemKeyProvider<K> mKeyProvider;
        private final ItemDetailsLookup<K> mDetailsLookup;

        public Builder(@NonNull String selectionId, @NonNull RecyclerView recyclerView, @NonNull ItemKeyProvider<K> keyProvider,
                       @NonNull ItemDetailsLookup<K> detailsLookup, @NonNull StorageStrategy<K> storage) {
            mRecyclerView = recyclerView;
            mKeyProvider = keyProvider;
            mDetailsLookup = detailsLookup;
        }

        /** The tracker, listening to the RecyclerView's touches and to its adapter, which must be set. */
        @NonNull
        public SelectionTracker<K> build() {
            SelectionTracker<K> tracker = new SelectionTracker<>(mRecyclerView, mKeyProvider, mDetailsLookup);
            tracker.attach();
            return tracker;
        }
    }
}
