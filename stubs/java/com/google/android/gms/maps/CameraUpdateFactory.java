/*
 * Stand-in for Google Maps' CameraUpdateFactory (not served as a jar). Only what the app calls.
 * Distances use a Web Mercator world 256 pixels wide at zoom 0.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private static final double WORLD_PIXELS = 256;
    private static final float MIN_ZOOM = 2, MAX_ZOOM = 21;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            void apply(GoogleMap map) {
                map.setCamera(latLng, zoom);
            }
        };
    }

    public static CameraUpdate scrollBy(final float xPixel, final float yPixel) {
        return new CameraUpdate() {
            @Override
            void apply(GoogleMap map) {
                LatLng t = map.getTarget();
                double degrees = degreesPerPixel(map.getZoom());
                // Moves latitude by pixels times degrees times the cosine of the latitude, a
                // linear estimate, where the library scrolls the camera on the Mercator
                // projection.
                map.setCamera(new LatLng(t.latitude - yPixel * degrees * Math.cos(Math.toRadians(t.latitude)),
                        t.longitude + xPixel * degrees), map.getZoom());
            }
        };
    }

    /** Fits the bounds into the map view; the view must have been laid out. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            void apply(GoogleMap map) {
                if (map.getWidth() == 0 || map.getHeight() == 0) {
                    throw new IllegalStateException("Map size can't be 0: the map view has not been laid out yet");
                }
                fit(map, bounds, map.getWidth(), map.getHeight(), padding);
            }
        };
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height,
            final int padding) {
        return new CameraUpdate() {
            @Override
            void apply(GoogleMap map) {
                fit(map, bounds, width, height, padding);
            }
        };
    }

    private static double degreesPerPixel(float zoom) {
        return 360 / (WORLD_PIXELS * Math.pow(2, zoom));
    }

    private static void fit(GoogleMap map, LatLngBounds bounds, int width, int height, int padding) {
        LatLng sw = bounds.southwest, ne = bounds.northeast;
        double zoomX = zoomToShow(ne.longitude - sw.longitude, width - 2 * padding);
        // Latitude span is fitted as plain degrees, while the library fits bounds on the Mercator
        // projection, so away from the equator the zoom chosen here differs.
        double zoomY = zoomToShow(ne.latitude - sw.latitude, height - 2 * padding);
        float zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
        map.setCamera(new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2), zoom);
    }

    private static double zoomToShow(double spanDegrees, int pixels) {
        if (spanDegrees <= 0) {
            return MAX_ZOOM;
        }
        return Math.log(Math.max(pixels, 1) * 360 / (WORLD_PIXELS * spanDegrees)) / Math.log(2);
    }
}
