package com.google.android.gms.maps.model;

/**
 * Part of the Google Maps stand-in: a marker's icon, as a drawable resource.
 */
public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
