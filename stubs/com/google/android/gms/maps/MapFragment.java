// Stands in for Play services' MapFragment (6.x API, not served by any registry; no map renderer here).
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows a plain view; its map keeps what is drawn.
 */
public class MapFragment extends Fragment {
    private final GoogleMap mMap = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    public GoogleMap getMap() {
        // Never null here, unlike Play services.
        return mMap;
    }
}
