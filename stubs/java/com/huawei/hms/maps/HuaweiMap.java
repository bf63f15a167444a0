package com.huawei.hms.maps;

import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for HMS Maps' map (served only by Huawei's repository; a renderer): it draws nothing but
 * keeps the camera and the markers it is given.
 */
public class HuaweiMap {

    private final List<Marker> mMarkers = new ArrayList<>();
    private LatLng mTarget = new LatLng(0, 0);
    private float mZoom = 2;

    public Marker addMarker(MarkerOptions options) {
        return new Marker(mMarkers, options.getPosition());
    }

    public void moveCamera(CameraUpdate update) {
        mTarget = update.mTarget;
        mZoom = update.mZoom;
    }
}
