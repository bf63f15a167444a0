package com.huawei.hms.maps.model;

/**
 * Stand-in for HMS Maps (served only by Huawei's repository): a position in degrees.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
