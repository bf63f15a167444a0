package com.galvanix.openitemsdk.helpers.location;

import android.location.Location;

/**
 * Location results handed to whoever asked for them.
 */
public class LocationResult {

    /** Receives each location fix. */
    public interface LocationResultDelegate {
        void gotLocation(Location location);
    }
}
