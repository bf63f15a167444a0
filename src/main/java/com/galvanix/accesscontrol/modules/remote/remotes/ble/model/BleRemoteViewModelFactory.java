/*
 * Lets the ViewModel provider build BleRemoteViewModel with a repository passed to its
 * constructor, since the provider's default creation takes no arguments.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.ble.model;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.galvanix.accesscontrol.modules.remote.remotes.ble.repository.IRemoteBleRepository;

/**
 * Makes BleRemoteViewModel over the Bluetooth remotes' repository.
 */
public class BleRemoteViewModelFactory implements ViewModelProvider.Factory {

    private final IRemoteBleRepository mRepository;

    public BleRemoteViewModelFactory(IRemoteBleRepository repository) {
        mRepository = repository;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Ignores modelClass and always returns a BleRemoteViewModel over the same repository.
        return (T) new BleRemoteViewModel(mRepository);
    }
}
