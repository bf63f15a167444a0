package com.huawei.hms.maps.model;

/**
 * Stand-in for HMS Maps (served only by Huawei's repository): what a new marker shows.
 */
public final class MarkerOptions {

    private LatLng mPosition;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
