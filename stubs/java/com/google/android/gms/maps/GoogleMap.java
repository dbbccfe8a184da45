/*
 * Stand-in for Google Maps' GoogleMap (Google Play services is a Google service and a renderer; no
 * registry serves it as a jar). It keeps the markers, camera, listeners and info-window adapter the
 * app gives it, and shows them in the plain view of its SupportMapFragment: a line for the camera,
 * one tappable line per marker, and the info window under the marker that shows it. Tapping a
 * marker, an info window or the empty map calls the app's listeners as a map does.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class GoogleMap {
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private Marker infoWindowMarker;
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private LinearLayout view;

    private final Marker.Owner owner = new Marker.Owner() {
        @Override
        public void showInfoWindow(Marker marker) {
            infoWindowMarker = markers.contains(marker) ? marker : infoWindowMarker;
            render();
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (infoWindowMarker == marker) {
                infoWindowMarker = null;
                render();
            }
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return infoWindowMarker == marker;
        }

        @Override
        public void remove(Marker marker) {
            markers.remove(marker);
            hideInfoWindow(marker);
            render();
        }
    };

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(owner, options);
        markers.add(marker);
        render();
        return marker;
    }

    public void clear() {
        markers.clear();
        infoWindowMarker = null;
        render();
    }

    public void animateCamera(CameraUpdate update) {
        // The camera jumps at once and the view is redrawn, where the library's animateCamera
        // moves the camera over time.
        update.apply(this);
        render();
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    LatLng getTarget() {
        return target;
    }

    float getZoom() {
        return zoom;
    }

    int getWidth() {
        return view == null ? 0 : view.getWidth();
    }

    int getHeight() {
        return view == null ? 0 : view.getHeight();
    }

    void setCamera(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    void setView(LinearLayout view) {
        this.view = view;
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mapClickListener != null) {
                        // Passes the camera target instead of the tapped point, and leaves any
                        // shown info window open, where a map tap in the library closes it.
                        mapClickListener.onMapClick(target);
                    }
                }
            });
        }
        render();
    }

    /** A marker tap: the app's listener first; unless it consumed the tap, show the info window and centre on it. */
    private void onMarkerTapped(Marker marker) {
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            setCamera(marker.getPosition(), zoom);
            marker.showInfoWindow();
        }
    }

    private void render() {
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        view.removeAllViews();
        TextView camera = new TextView(context);
        camera.setText(String.format(Locale.US, "%.5f, %.5f  zoom %.1f", target.latitude, target.longitude, zoom));
        view.addView(camera);
        for (final Marker marker : markers) {
            TextView line = new TextView(context);
            // Only the title is shown; the marker icon from MarkerOptions is never drawn.
            line.setText(marker.getTitle());
            line.setPadding(0, 8, 0, 8);
            line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMarkerTapped(marker);
                }
            });
            view.addView(line);
            if (marker == infoWindowMarker) {
                view.addView(infoWindow(context, marker));
            }
        }
    }

    private View infoWindow(Context context, final Marker marker) {
        View content = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (content == null && infoWindowAdapter != null) {
            content = infoWindowAdapter.getInfoContents(marker);
        }
        if (content == null) {
            TextView text = new TextView(context);
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            content = text;
        }
        if (content.getParent() != null) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        FrameLayout window = new FrameLayout(context);
        // The content is added as a live view, so views inside it get their own taps; the library
        // draws an info window as an image, and only the whole window is clickable.
        window.addView(content);
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        return window;
    }
}
