/*
 * Builds a VisitorCheckin remote from a scanned code and a Base64 photo, and publishes it once as
 * an Event on a LiveData that screens observe. onCheckIn(String, String) produces the value and
 * onCheckIn() exposes it. When the build fails, the failure goes to Crashlytics and nothing is
 * published.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.checkin.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteStrategy;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteStrategyFactory;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.InvalidRemoteException;
import com.galvanix.accesscontrol.utils.Event;
import com.galvanix.openitemsdk.utils.Crashlytics;

/**
 * Turns a scanned check-in code and the photo taken with it into a visitor check-in remote.
 */
public class CheckInRemoteViewModel {

    private static final String TAG = "CheckInRemoteViewModel";

    /**
     * Wrapped in Event so that an observer that subscribes again does not handle the same check-in
     * a second time.
     */
    private final MutableLiveData<Event<Remote>> mOnCheckIn = new MutableLiveData<>();

    public LiveData<Event<Remote>> onCheckIn() {
        return mOnCheckIn;
    }

    /**
     * Must be called on the main thread, because LiveData.setValue is used. The photo string is
     * stored as the remote's image extra exactly as it is given.
     */
    public void onCheckIn(String contents, String imageBase64) {
        try {
            RemoteStrategy.RemoteType type = RemoteStrategy.RemoteType.VisitorCheckin;
            Remote remote = new Remote.Builder(contents)
                    .setRemoteName("Visitor Checkin")
                    .setRemoteTypeIdentifer(type.name())
                    .build(RemoteStrategyFactory.getRemote(type));
            remote.setRemoteType(type.name());
            remote.addExtra(RemoteStrategy.PARAM_IMAGE, imageBase64);
            mOnCheckIn.setValue(new Event<>(remote));
        } catch (InvalidRemoteException e) {
            Crashlytics.getInstance().recordException(TAG, e);
        }
    }
}
