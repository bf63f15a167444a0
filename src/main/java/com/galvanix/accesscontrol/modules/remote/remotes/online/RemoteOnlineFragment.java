/*
 * Shows the visible online checkpoints and turns a tapped one into an Online remote, which the
 * activity-scoped RemotesViewModel triggers. The list loads first with no filter and reloads
 * whenever the shared view model's filter changes. One Realm instance is opened in onCreate and
 * closed in onDestroy; every query and copy here uses it, so it outlives each view made in
 * between.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.online;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.remote.adapters.RemoteModuleAdapter;
import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteStrategy;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteStrategyFactory;
import com.galvanix.accesscontrol.modules.remote.model.RemotesViewModel;
import com.galvanix.openitemsdk.helpers.communication.AccessContracts;

import io.realm.Realm;

/**
 * The online checkpoints; a tap opens one through the server (the screen triggers it). The list
 * follows the screen's search.
 */
public class RemoteOnlineFragment extends Fragment {

    /**
     * Shared with the activity, so the search filter comes in and triggers and errors go out
     * through one instance.
     */
    private RemotesViewModel mParentViewModel;
    private Realm mRealm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mParentViewModel = ViewModelProviders.of(requireActivity()).get(RemotesViewModel.class);
        // Realm instances are confined to the thread that opened them, so every use here stays on
        // the main thread.
        mRealm = Realm.getDefaultInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_remote_online, container, false);
        RecyclerView list = view.findViewById(R.id.rvOnlineRemotes);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // An empty filter skips the name condition, so the first list holds every visible online
        // checkpoint.
        RemoteModuleAdapter adapter = new RemoteModuleAdapter(RemoteOnlineModule.RequestRemotes(mRealm, ""), this::onTrigger);
        list.setAdapter(adapter);
        // Each filter value runs a fresh query. The observer is tied to the view's lifecycle, so
        // it is removed when the view is destroyed even though the fragment lives on.
        mParentViewModel.onFilter().observe(getViewLifecycleOwner(), filter -> adapter.updateData(RemoteOnlineModule.RequestRemotes(mRealm, filter)));
        return view;
    }

    private void onTrigger(AccessContracts checkpoint) {
        try {
            RemoteStrategy.RemoteType type = RemoteStrategy.RemoteType.Online;
            // The tapped row is a managed Realm object; copyFromRealm gives an unmanaged copy, so
            // the remote does not depend on this Realm staying open.
            Remote remote = new Remote.Builder(mRealm.copyFromRealm(checkpoint))
                    .setRemoteTypeIdentifer(type.name())
                    .build(RemoteStrategyFactory.getRemote(type));
            remote.setRemoteType(type.name());
            mParentViewModel.doTrigger(remote);
        } catch (Exception e) {
            mParentViewModel.onException(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy comes after onDestroyView, so the adapter's live results and the filter
        // observer are no longer in use when the Realm is closed.
        mRealm.close();
    }
}
