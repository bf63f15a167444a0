package com.galvanix.accesscontrol.modules.remote.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteTriggerResult;
import com.galvanix.accesscontrol.utils.Event;

/**
 * The Remotes screen's state, shared (activity scoped) by RemotesFragment and its remote modules:
 * a module asks for a trigger, the screen runs it and tells the modules when it is done; the
 * screen's hide, filter and refresh reach the modules, and the modules' errors reach the screen.
 * Minimal version with the members the Bluetooth module calls (issue 8 completes it).
 */
public class RemotesViewModel extends ViewModel {

    private final MutableLiveData<Event<Remote>> mOnTrigger = new MutableLiveData<>();
    private final MutableLiveData<Event<RemoteTriggerResult>> mOnTriggerComplete = new MutableLiveData<>();
    private final MutableLiveData<Event<Throwable>> mOnException = new MutableLiveData<>();
    private final MutableLiveData<Event<Exception>> mOnAuthenticationFailure = new MutableLiveData<>();
    private final MutableLiveData<Event<Boolean>> mOnRefresh = new MutableLiveData<>();
    private final MutableLiveData<Boolean> mOnHide = new MutableLiveData<>();
    private final MutableLiveData<String> mOnFilter = new MutableLiveData<>();

    public void doTrigger(Remote remote) {
        mOnTrigger.postValue(new Event<>(remote));
    }

    public LiveData<Event<Remote>> onTrigger() {
        return mOnTrigger;
    }

    public void onTriggerComplete(RemoteTriggerResult result) {
        mOnTriggerComplete.postValue(new Event<>(result));
    }

    public LiveData<Event<RemoteTriggerResult>> onTriggerComplete() {
        return mOnTriggerComplete;
    }

    public void onException(Throwable throwable) {
        mOnException.postValue(new Event<>(throwable));
    }

    public LiveData<Event<Throwable>> onException() {
        return mOnException;
    }

    public void onAuthenticationFailure(Exception exception) {
        mOnAuthenticationFailure.postValue(new Event<>(exception));
    }

    public LiveData<Event<Exception>> onAuthenticationFailure() {
        return mOnAuthenticationFailure;
    }

    public LiveData<Event<Boolean>> onRefresh() {
        return mOnRefresh;
    }

    public LiveData<Boolean> onHide() {
        return mOnHide;
    }

    public LiveData<String> onFilter() {
        return mOnFilter;
    }
}
