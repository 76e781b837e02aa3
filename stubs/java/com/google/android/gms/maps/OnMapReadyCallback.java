package com.google.android.gms.maps;

/**
 * Part of the Google Maps stand-in: told when the map is ready.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
