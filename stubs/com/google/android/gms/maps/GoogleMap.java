// Stands in for Play services' GoogleMap (6.x API, not served by any registry; no map renderer here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws nothing; keeps what was put on the map, in order, and the last camera move.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final UiSettings mUiSettings = new UiSettings();
    private final List<PolylineOptions> mPolylines = new ArrayList<PolylineOptions>();
    private final List<MarkerOptions> mMarkers = new ArrayList<MarkerOptions>();
    private CameraUpdate mCameraUpdate;
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mMyLocationEnabled;

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * Returns nothing in this stub, unlike Google Maps, which returns the added Polyline.
     */
    public void addPolyline(PolylineOptions options) {
        mPolylines.add(options);
    }

    public void addMarker(MarkerOptions options) {
        mMarkers.add(options);
    }

    public void moveCamera(CameraUpdate update) {
        mCameraUpdate = update;
    }

    /**
     * Records the update at once, as moveCamera does, unlike Google Maps, which moves the camera
     * gradually.
     */
    public void animateCamera(CameraUpdate update) {
        mCameraUpdate = update;
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public List<PolylineOptions> getPolylines() {
        return mPolylines;
    }

    public List<MarkerOptions> getMarkers() {
        return mMarkers;
    }

    public CameraUpdate getCameraUpdate() {
        return mCameraUpdate;
    }

    public int getMapType() {
        return mMapType;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }
}
