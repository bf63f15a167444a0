package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps (Play services maps is not served here): told when a map is ready.
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
