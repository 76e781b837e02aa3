package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Part of the Google Maps stand-in.
 */
public class CameraUpdateFactory {

    /**
     * Needs no MapsInitializer here, unlike Maps.
     */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
