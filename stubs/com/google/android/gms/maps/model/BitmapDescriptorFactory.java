// Stands in for Play services' map BitmapDescriptorFactory (6.x API, not served by any registry).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
