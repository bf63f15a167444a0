/*
 * Delivers device locations from the platform LocationManager. requestLocationUpdates registers
 * one LocationListener per callback on each of the request's providers that the device has, and
 * removeLocationUpdates unregisters it. The callback-to-listener map ties the two together, so a
 * callback's updates stop only when that same callback is passed to removeLocationUpdates. Without
 * fine or coarse location permission, nothing is registered.
 */
package com.galvanix.accesscontrol.lib.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The device's location over the platform's LocationManager: each fix of the request's providers
 * (GPS and network for high accuracy) goes to the callback on the given looper. Nothing is
 * requested while the app holds no location permission.
 */
public class FusedLocationProviderClient {

    private static final String TAG = "FusedLocationProvider";

    private final Context mContext;
    private final LocationManager mLocationManager;
    /**
     * One listener per callback, keyed by the callback's equals and hashCode, so the same callback
     * can later find and unregister its listener.
     */
    private final Map<LocationCallback, LocationListener> mListeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        // Uses the application context, so a long-kept client does not hold onto an activity.
        mContext = context.getApplicationContext();
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        // Clears any earlier registration for this callback first, so requesting again replaces
        // updates rather than doubling them. This runs even when the permission check below
        // returns early.
        removeLocationUpdates(callback);
        // Either permission is enough; updates are skipped only when both are missing.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "No location permission: no updates requested");
            return;
        }
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Each fix reaches the callback as a one-element LocationResult.
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
            }

            // These empty overrides are needed because the methods are abstract in
            // LocationListener on older platform versions.
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // Stored before registering, so removeLocationUpdates finds the listener even when no
        // provider matches.
        mListeners.put(callback, listener);
        for (String provider : request.getProviders()) {
            // Skips providers the device lacks, since LocationManager rejects unknown provider
            // names with an exception.
            if (mLocationManager.getAllProviders().contains(provider)) {
                // A minimum distance of 0 means fixes arrive by time alone, no more often than
                // getMinTime(), on the given looper.
                mLocationManager.requestLocationUpdates(provider, request.getMinTime(), 0, listener, looper);
            }
        }
    }

    public void removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = mListeners.remove(callback);
        if (listener != null) {
            // removeUpdates detaches the listener from every provider it was registered on.
            mLocationManager.removeUpdates(listener);
        }
    }
}
