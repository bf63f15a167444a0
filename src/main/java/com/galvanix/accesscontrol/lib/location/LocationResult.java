package com.galvanix.accesscontrol.lib.location;

import android.location.Location;

import java.util.List;

/**
 * The fixes that a FusedLocationProviderClient reports at once, oldest first.
 */
public class LocationResult {

    private final List<Location> mLocations;

    LocationResult(List<Location> locations) {
        mLocations = locations;
    }

    public List<Location> getLocations() {
        return mLocations;
    }
}
