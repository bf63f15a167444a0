package com.galvanix.accesscontrol.lib.location;

import android.content.Context;
import android.location.LocationManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * How often, and how accurately, a FusedLocationProviderClient reports the device's location.
 */
public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long mInterval = 10000;
    private Long mFastestInterval;
    private int mPriority = PRIORITY_HIGH_ACCURACY;

    public static LocationRequest create(Context context) {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    /** Fixes never come more often than this; the interval unless set. */
    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    long getMinTime() {
        return mFastestInterval == null ? mInterval : mFastestInterval;
    }

    /** High accuracy takes GPS as well as the network's fixes; any other priority the network's. */
    List<String> getProviders() {
        return mPriority == PRIORITY_HIGH_ACCURACY
                ? Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
                : Collections.singletonList(LocationManager.NETWORK_PROVIDER);
    }
}
