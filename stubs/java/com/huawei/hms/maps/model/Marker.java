package com.huawei.hms.maps.model;

import java.util.List;

/**
 * Stand-in for HMS Maps (served only by Huawei's repository): a marker on a map, until removed.
 */
public final class Marker {

    private final List<Marker> mMarkers;
    private final LatLng mPosition;

    public Marker(List<Marker> markers, LatLng position) {
        mMarkers = markers;
        mPosition = position;
        markers.add(this);
    }

    public void remove() {
        mMarkers.remove(this);
    }
}
