/*
 * Inflates the list layout, then subscribes to three requests whose results are delivered on the
 * main thread. The templates fill the list, while the users and the approved visitor schedules are
 * written into the default Realm. Tapping a template puts a new WorkItem into the OpenItemData
 * singleton before AccessTransactionActivity is started. All subscriptions share one
 * CompositeDisposable that is cleared when the view is destroyed, so late results no longer reach
 * its views.
 */
package com.galvanix.openitemsdk.workitemlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galvanix.openitemsdk.R;
import com.galvanix.openitemsdk.api.users.request_users.RequestUsers;
import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.helpers.APIHelper;
import com.galvanix.openitemsdk.helpers.communication.RegularContract;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;
import com.galvanix.openitemsdk.workitemlist.api.request_workitem_templates.RequestWorkItemTemplates;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The guard's work items: the templates of the configuration, from the server or, offline, from
 * the cache. Choosing one starts a transaction of it. The estate's users and approved visitor
 * schedules are fetched and stored meanwhile, so that a transaction can identify and check them.
 */
public class WorkItemListFragment extends Fragment {

    /**
     * Cleared rather than disposed in onDestroyView, so it still accepts the new subscriptions
     * made when the view is created again.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The parent is not attached to here because the fragment manager adds the returned view
        // to the container itself.
        return inflater.inflate(R.layout.fragment_work_item_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ListView list = view.findViewById(R.id.lvWorkItems);
        TextView status = view.findViewById(R.id.tvWorkItemsStatus);
        status.setText(R.string.work_items_loading);
        // The result is observed on the main thread because the callback writes to the status text
        // and the list.
        mDisposables.add(new RequestWorkItemTemplates().getWorkItemTemplates(true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // Success and error are checked separately. An empty status means no
                    // exception, and templates that came with an exception are still listed under
                    // its message.
                    status.setText(result.getException() == null ? "" : result.getException().getMessage());
                    if (result.getTemplates() != null) {
                        // The adapter shows each row by toString, which for WorkItemListItem is
                        // its Name. The cast in the click listener needs these to be
                        // WorkItemListItem objects.
                        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, result.getTemplates()));
                    }
                }, e -> status.setText(e.getMessage())));
        // The listener is set before the templates arrive, but a tap can only happen once the
        // adapter has rows.
        list.setOnItemClickListener((parent, item, position, id) -> {
            // A fresh WorkItem is made for each tap, replacing any earlier current one, and its
            // DateTimeStarted is the time of the tap.
            OpenItemData.getInstance().currentWorkItem = new WorkItem((WorkItemListItem) parent.getItemAtPosition(position));
            startActivity(new Intent(requireContext(), AccessTransactionActivity.class));
        });
        // copyToRealmOrUpdate overwrites records that have the same primary key, so a repeated
        // fetch updates users rather than adding them again. An error here replaces whatever the
        // status showed.
        mDisposables.add(new RequestUsers().getUsers()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.getUsers() != null) {
                        // The Realm is closed after each write. On the main thread
                        // executeTransaction runs synchronously, so the data is stored before the
                        // instance closes.
                        try (Realm realm = Realm.getDefaultInstance()) {
                            realm.executeTransaction(r -> r.copyToRealmOrUpdate(response.getUsers()));
                        }
                    }
                }, e -> status.setText(e.getMessage())));
        // The estate's approved visitor schedules, for the gate's schedule checks (the path is this
        // app's choice, served by the stand-in server's RegularsEndpoints).
        mDisposables.add(HttpClientHelper.Post(APIHelper.getBaseUrlWithPathString("RegularVisitors/GetApprovedVisitorSchedules"), new HashMap<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // Nothing is stored, and nothing is shown, when the response has an error or
                    // no array.
                    if (result.Error == null && result.JSONArrayResult != null) {
                        List<RegularContract> regulars = new ArrayList<>();
                        for (int i = 0; i < result.JSONArrayResult.length(); i++) {
                            // getJSONObject throws JSONException for an entry that is not an
                            // object. RxJava passes an exception thrown in this consumer to the
                            // error handler, which shows its message.
                            regulars.add(new RegularContract(result.JSONArrayResult.getJSONObject(i)));
                        }
                        try (Realm realm = Realm.getDefaultInstance()) {
                            // The whole list is parsed before the transaction, so one bad entry
                            // means none of the schedules are stored.
                            realm.executeTransaction(r -> r.copyToRealmOrUpdate(regulars));
                        }
                    }
                }, e -> status.setText(e.getMessage())));
    }

    @Override
    public void onDestroyView() {
        // Clearing first stops pending callbacks from touching the list and status views that are
        // being destroyed.
        mDisposables.clear();
        super.onDestroyView();
    }
}
