package com.google.android.gms.maps.model;

/**
 * Part of the Google Maps stand-in: a position in degrees.
 */
public class LatLng {
    public final double latitude;
    public final double longitude;

    /**
     * Unclamped here; Maps clamps latitude and wraps longitude.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
