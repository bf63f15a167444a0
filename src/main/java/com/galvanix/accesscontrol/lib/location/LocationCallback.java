package com.galvanix.accesscontrol.lib.location;

/**
 * Receives the fixes of FusedLocationProviderClient.requestLocationUpdates.
 */
public abstract class LocationCallback {

    public abstract void onLocationResult(LocationResult locationResult);
}
