// Stands in for Play services' map BitmapDescriptor (6.x API, not served by any registry; no map renderer here).
package com.google.android.gms.maps.model;

/**
 * An image for a marker, named by its drawable resource id.
 */
public final class BitmapDescriptor {
    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    public int getResourceId() {
        return mResourceId;
    }
}
