package com.galvanix.accesscontrol.modules.remote.model;

import android.content.Context;
import android.location.Location;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteTriggerResult;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.ServerMessageException;
import com.galvanix.accesscontrol.modules.remote.lib.repositories.AccessContractsRepository;
import com.galvanix.accesscontrol.utils.Event;
import com.galvanix.openitemsdk.helpers.communication.AccessContracts;

import io.reactivex.disposables.CompositeDisposable;
import io.realm.Realm;

/**
 * The Remotes screen's state, shared by the screen and its remote modules (activity scoped): the
 * triggers the modules ask for and their results, refresh, search, hiding what is out of range,
 * location fixes, permission requests and errors to show.
 */
public class RemotesViewModel extends ViewModel {

    private final MutableLiveData<Event<Boolean>> mOnRefresh = new MutableLiveData<>();
    private final MutableLiveData<Event<Location>> mOnLocationUpdate = new MutableLiveData<>();
    private final MutableLiveData<Event<Throwable>> mOnException = new MutableLiveData<>();
    private final MutableLiveData<Event<Remote>> mOnTrigger = new MutableLiveData<>();
    private final MutableLiveData<Event<Exception>> mOnAuthenticationFailure = new MutableLiveData<>();
    private final MutableLiveData<Event<String[]>> mOnPermissionRequest = new MutableLiveData<>();
    private final MutableLiveData<Boolean> mOnHide = new MutableLiveData<>();
    private final MutableLiveData<String> mOnFilter = new MutableLiveData<>();
    private final MutableLiveData<Event<RemoteTriggerResult>> mOnTriggerComplete = new MutableLiveData<>();
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    /** The last location fix. */
    public Location mLastLocation;

    /** Asks the modules to look again (a new Bluetooth scan) and fetches the checkpoints again. */
    public void refresh() {
        mOnRefresh.postValue(new Event<>(true));
        mDisposables.add(AccessContractsRepository.RequestAccessContracts().subscribe(result -> {
            if (result.Error != null) {
                onException(new ServerMessageException(result.getReturnCode(), result.getMessage()));
            }
        }));
    }

    public LiveData<Event<Boolean>> onRefresh() {
        return mOnRefresh;
    }

    public void onLocationUpdate(Location location) {
        mOnLocationUpdate.postValue(new Event<>(location));
    }

    public LiveData<Event<Location>> onLocationUpdate() {
        return mOnLocationUpdate;
    }

    public void onException(Throwable throwable) {
        mOnException.postValue(new Event<>(throwable));
    }

    public LiveData<Event<Throwable>> onException() {
        return mOnException;
    }

    /** Hands a module's remote to the screen, which triggers it. */
    public void doTrigger(Remote remote) {
        mOnTrigger.postValue(new Event<>(remote));
    }

    public LiveData<Event<Remote>> onTrigger() {
        return mOnTrigger;
    }

    public void onAuthenticationFailure(Exception exception) {
        mOnAuthenticationFailure.postValue(new Event<>(exception));
    }

    public LiveData<Event<Exception>> onAuthenticationFailure() {
        return mOnAuthenticationFailure;
    }

    /** Asks the screen to request the permissions (a module can not request them itself). */
    public void requestPermission(String... permissions) {
        mOnPermissionRequest.postValue(new Event<>(permissions));
    }

    public LiveData<Event<String[]>> onPermissionRequest() {
        return mOnPermissionRequest;
    }

    /** Whether the configuration shows the user's position on a map. */
    public boolean shouldShowMap(Context context) {
        return context != null && AppData.getInstance().getMobileAppRemoteMapVisible();
    }

    /** Hides (or shows) the remotes that are out of range. */
    public void hide(boolean hide) {
        mOnHide.postValue(hide);
    }

    public LiveData<Boolean> onHide() {
        return mOnHide;
    }

    /** Shows only the remotes whose names contain the text. */
    public void filter(String filter) {
        mOnFilter.postValue(filter);
    }

    public LiveData<String> onFilter() {
        return mOnFilter;
    }

    /** Whether a visible Bluetooth checkpoint may trigger by itself. */
    public boolean hasAutoTriggers() {
        try (Realm realm = Realm.getDefaultInstance()) {
            return realm.where(AccessContracts.class)
                    .in("CheckpointType", AccessContracts.BT_CHECKPOINT_TYPES)
                    .equalTo("Visible", true)
                    .equalTo("AutoTrigger", true)
                    .count() > 0;
        }
    }

    public void onTriggerComplete(RemoteTriggerResult result) {
        mOnTriggerComplete.postValue(new Event<>(result));
    }

    public LiveData<Event<RemoteTriggerResult>> onTriggerComplete() {
        return mOnTriggerComplete;
    }

    @Override
    protected void onCleared() {
        mDisposables.clear();
    }
}
