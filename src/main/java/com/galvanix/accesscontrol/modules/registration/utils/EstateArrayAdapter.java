/*
 * Keeps a full copy of the estates and rebuilds the shown list from it on every filter pass, so
 * shortening the typed text brings back entries that were hidden. Matching is a case-insensitive
 * substring test on each item's String.valueOf.
 */
package com.galvanix.accesscontrol.modules.registration.utils;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * The estates of a search, for an AutoCompleteTextView: typing narrows them to those whose name
 * holds the text, and the filter listener hears each narrowed list.
 */
public class EstateArrayAdapter<T> extends ArrayAdapter<T> {
    private final List<T> items;
    private FilterListener<T> filterListener;

    public interface FilterListener<T> {
        void onFilter(List<T> filtered);
    }

    public EstateArrayAdapter(Context context, int layout, List<T> items) {
        // The list shown by the adapter and the kept list are separate copies. clear() and
        // addAll() change only the first, so items always holds the full set.
        super(context, layout, new ArrayList<>(items));
        this.items = new ArrayList<>(items);
    }

    public void setFilterListener(FilterListener<T> filterListener) {
        this.filterListener = filterListener;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                List<T> filtered = new ArrayList<>();
                // Null or blank text becomes "", which matches every item. "oak" matches "Oak
                // Ridge".
                String search = text == null ? "" : text.toString().trim().toLowerCase();
                for (T item : items) {
                    if (String.valueOf(item).toLowerCase().contains(search)) {
                        filtered.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = filtered;
                results.count = filtered.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence text, FilterResults results) {
                List<T> filtered = (List<T>) results.values;
                // Change notices are paused during clear() and addAll() so only the single
                // notifyDataSetChanged() after them is sent.
                setNotifyOnChange(false);
                clear();
                addAll(filtered);
                notifyDataSetChanged();
                if (filterListener != null) {
                    // The listener hears the new list only after the shown list has been replaced.
                    filterListener.onFilter(filtered);
                }
            }
        };
    }
}
