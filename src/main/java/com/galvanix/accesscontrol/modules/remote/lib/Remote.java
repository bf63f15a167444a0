package com.galvanix.accesscontrol.modules.remote.lib;

import android.content.Context;

import com.galvanix.openitemsdk.helpers.communication.AccessContracts;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One request to open a checkpoint: its ID (the checkpoint's barcode, or the scanned code), the
 * strategy that triggers it, the extras sent with it and a log of what happened, which is reported
 * with its transaction ID.
 */
public class Remote {

    /**
     * Asked each time isAuthenticationRequired is called, so the settings it reads are current.
     */
    public interface AuthenticationRequirement {
        boolean isRequired();
    }

    private final String mRemoteID;
    private final AccessContracts mAccessPoint;
    private final RemoteStrategy mStrategy;
    private final UUID mTransactionID = UUID.randomUUID();
    private final Map<String, Object> mExtras = new HashMap<>();
    private final StringBuilder mLog = new StringBuilder();

    private String mRemoteName;
    private String mRemoteType;
    private String mRemoteTypeIdentifier;
    private boolean mAutoTriggerRemote;
    private AuthenticationRequirement mAuthenticationRequirement;
    private long mStart = System.currentTimeMillis();
    private long mRetryStart = mStart;

    private Remote(String remoteID, AccessContracts accessPoint, RemoteStrategy strategy) {
        mRemoteID = remoteID;
        mAccessPoint = accessPoint;
        mStrategy = strategy;
    }

    public static class Builder {

        private final String mRemoteID;
        private final AccessContracts mAccessPoint;
        private String mRemoteName;
        private String mRemoteTypeIdentifier;

        /** A checkpoint that is stored on the device: its barcode is the remote ID. */
        public Builder(AccessContracts accessPoint) {
            mAccessPoint = accessPoint;
            mRemoteID = accessPoint.getBarcode();
            mRemoteName = accessPoint.getCheckpointName();
        }

        /** A code that was scanned or typed, e.g. a check-in barcode. */
        public Builder(String remoteID) {
            mAccessPoint = null;
            mRemoteID = remoteID;
        }

        public Builder setRemoteName(String name) {
            mRemoteName = name;
            return this;
        }

        public Builder setRemoteTypeIdentifer(String identifier) {
            mRemoteTypeIdentifier = identifier;
            return this;
        }

        public Remote build(RemoteStrategy strategy) {
            Remote remote = new Remote(mRemoteID, mAccessPoint, strategy);
            remote.mRemoteName = mRemoteName;
            remote.mRemoteTypeIdentifier = mRemoteTypeIdentifier;
            return remote;
        }
    }

    /** Runs the strategy; the durations count from here. */
    public Single<RemoteTriggerResult> Trigger(Context context) {
        mStart = System.currentTimeMillis();
        mRetryStart = mStart;
        return mStrategy.doTrigger(context, this);
    }

    public String getRemoteID() {
        return mRemoteID;
    }

    /** The stored checkpoint, or null for a remote built from a code. */
    public AccessContracts getAccessPoint() {
        return mAccessPoint;
    }

    public String getRemoteName() {
        return mRemoteName;
    }

    public String getRemoteType() {
        return mRemoteType;
    }

    public void setRemoteType(String type) {
        mRemoteType = type;
    }

    public String getRemoteTypeIdentifier() {
        return mRemoteTypeIdentifier;
    }

    public void addRemoteTypeIdentifier(String identifier) {
        mRemoteTypeIdentifier = mRemoteTypeIdentifier == null ? identifier : mRemoteTypeIdentifier + ", " + identifier;
    }

    public UUID getTransactionID() {
        return mTransactionID;
    }

    public String getTag() {
        return "Remote " + mRemoteID;
    }

    //region Timing and log
    /** Milliseconds since the trigger started. */
    public long getDuration() {
        return System.currentTimeMillis() - mStart;
    }

    /** Milliseconds since the current attempt started. */
    public long getRetryDuration() {
        return System.currentTimeMillis() - mRetryStart;
    }

    public void resetRetryDuration() {
        mRetryStart = System.currentTimeMillis();
    }

    public synchronized void log(String text) {
        mLog.append('[').append(getDuration()).append(" ms] ").append(text).append('\n');
    }

    public void log(String tag, String text) {
        log(tag + ": " + text);
    }

    /** The log written so far. */
    public synchronized String getStackTrace() {
        return mLog.toString();
    }
    //endregion

    //region Extras
    /** The extras themselves, not a copy: what is put here is sent with the trigger. */
    public Map<String, Object> getExtras() {
        return mExtras;
    }

    public void addExtra(String key, Object value) {
        mExtras.put(key, value);
    }

    public Object getExtra(String key) {
        return mExtras.get(key);
    }

    public boolean hasExtra(String key) {
        return mExtras.containsKey(key);
    }
    //endregion

    //region Auto trigger and authentication
    public boolean isAutoTriggerRemote() {
        return mAutoTriggerRemote;
    }

    public void setAutoTriggerRemote(boolean autoTrigger) {
        mAutoTriggerRemote = autoTrigger;
    }

    public void setIsAuthenticationRequired(AuthenticationRequirement requirement) {
        mAuthenticationRequirement = requirement;
    }

    public boolean isAuthenticationRequired() {
        return mAuthenticationRequirement != null && mAuthenticationRequirement.isRequired();
    }
    //endregion
}
