/*
 * Stand-in for Google Maps' LatLng (Google Play services is a Google service and renderer that no
 * registry serves as a jar). Only what the app calls: a latitude/longitude pair in degrees.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
