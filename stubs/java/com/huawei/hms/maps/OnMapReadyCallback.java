package com.huawei.hms.maps;

/**
 * Stand-in for HMS Maps (served only by Huawei's repository): told when a map is ready.
 */
public interface OnMapReadyCallback {

    void onMapReady(HuaweiMap huaweiMap);
}
