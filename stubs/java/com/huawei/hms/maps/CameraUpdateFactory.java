package com.huawei.hms.maps;

import com.huawei.hms.maps.model.LatLng;

/**
 * Stand-in for HMS Maps (served only by Huawei's repository): makes camera moves.
 */
public final class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
