// Stands in for Play services' map PolylineOptions (6.x API, not served by any registry; no map renderer here).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A line through points in order, with its width in pixels and colour (10 px black unless set).
 */
public final class PolylineOptions {
    private final List<LatLng> mPoints = new ArrayList<LatLng>();
    private float mWidth = 10f;
    private int mColor = 0xff000000;
    private boolean mGeodesic;

    public PolylineOptions add(LatLng... points) {
        mPoints.addAll(Arrays.asList(points));
        return this;
    }

    public PolylineOptions width(float width) {
        mWidth = width;
        return this;
    }

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }

    public PolylineOptions geodesic(boolean geodesic) {
        mGeodesic = geodesic;
        return this;
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    public float getWidth() {
        return mWidth;
    }

    public int getColor() {
        return mColor;
    }

    public boolean isGeodesic() {
        return mGeodesic;
    }
}
