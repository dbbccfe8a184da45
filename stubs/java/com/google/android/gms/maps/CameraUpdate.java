/*
 * Stand-in for Google Maps' CameraUpdate (Google Play services is not served as a jar): a move of
 * the camera that GoogleMap.animateCamera applies.
 */
package com.google.android.gms.maps;

public abstract class CameraUpdate {
    abstract void apply(GoogleMap map);
}
