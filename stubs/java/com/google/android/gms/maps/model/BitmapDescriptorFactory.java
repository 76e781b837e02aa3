package com.google.android.gms.maps.model;

/**
 * Part of the Google Maps stand-in.
 */
public class BitmapDescriptorFactory {

    /**
     * Needs no MapsInitializer here, unlike Maps.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
