package com.galvanix.accesscontrol.lib.location;

import android.content.Context;

/**
 * Entry point of the app's location API.
 */
public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
