/*
 * Redraws the whole list on every change, where Realm's adapter turns the change set into item
 * range notifications and keeps its listener only while attached to a RecyclerView.
 */
package io.realm;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for Realm's android-adapters RecyclerView adapter (not served; see Realm.java): a list of
 * live results that, with autoUpdate, redraws when the results change.
 */
public abstract class RealmRecyclerViewAdapter<T extends RealmModel, S extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<S> {

    private final boolean mAutoUpdate;
    private OrderedRealmCollection<T> mData;
    private final OrderedRealmCollectionChangeListener<RealmResults<T>> mListener = (results, changeSet) -> notifyDataSetChanged();

    public RealmRecyclerViewAdapter(OrderedRealmCollection<T> data, boolean autoUpdate) {
        mData = data;
        mAutoUpdate = autoUpdate;
        listen(data);
    }

    private void listen(OrderedRealmCollection<T> data) {
        if (mAutoUpdate && data instanceof RealmResults) {
            ((RealmResults<T>) data).addChangeListener(mListener);
        }
    }

    private boolean isDataValid() {
        return mData != null && (!(mData instanceof RealmResults) || ((RealmResults<T>) mData).isValid());
    }

    @Override
    public int getItemCount() {
        return isDataValid() ? mData.size() : 0;
    }

    public T getItem(int index) {
        return isDataValid() && index >= 0 && index < mData.size() ? mData.get(index) : null;
    }

    public OrderedRealmCollection<T> getData() {
        return mData;
    }

    public void updateData(OrderedRealmCollection<T> data) {
        if (mData instanceof RealmResults) {
            ((RealmResults<T>) mData).removeChangeListener(mListener);
        }
        mData = data;
        listen(data);
        notifyDataSetChanged();
    }
}
