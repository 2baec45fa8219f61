// Stands in for Play services' map UiSettings (6.x API, not served by any registry; no map renderer here).
package com.google.android.gms.maps;

/**
 * Map controls; the plain view in place of the map has none, so these change nothing.
 */
public final class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
