package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Maps' map (Play services maps is not served here; a renderer): it draws
 * nothing but keeps the camera it is given, and its my-location layer follows the device's GPS
 * provider, telling the listener of each fix.
 */
public class GoogleMap {

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final Context mContext;
    private LatLng mTarget = new LatLng(0, 0);
    private float mZoom = 2;
    private OnMyLocationChangeListener mMyLocationChangeListener;
    private LocationListener mMyLocationListener;

    GoogleMap(Context context) {
        mContext = context.getApplicationContext();
    }

    /** Needs the location permission, as the real map does. */
    public void setMyLocationEnabled(boolean enabled) {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (enabled && mMyLocationListener == null && manager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            mMyLocationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (mMyLocationChangeListener != null) {
                        mMyLocationChangeListener.onMyLocationChange(location);
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mMyLocationListener, Looper.getMainLooper());
        } else if (!enabled && mMyLocationListener != null) {
            manager.removeUpdates(mMyLocationListener);
            mMyLocationListener = null;
        }
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        mMyLocationChangeListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.mTarget != null) {
            mTarget = update.mTarget;
        }
        if (update.mZoom != null) {
            mZoom = update.mZoom;
        }
    }

    /** Moves at once: the stand-in has nothing to animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(mTarget, mZoom);
    }
}
