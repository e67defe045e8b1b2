package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps Android SDK interface of the same name (not available here).
 * Called by SupportMapFragment.getMapAsync with the fragment's map.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
