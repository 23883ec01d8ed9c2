// Stand-in for com.google.android.gms.maps.GoogleMap (play-services-maps); not the real library.
// Draws nothing: it keeps the markers, the camera (target and zoom), the map type and the
// listeners, and lets a test play the user's gestures (performMapClick, performInfoWindowClick...).
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private int nextMarkerId;
    private Marker shownInfoWindow;
    private int mapType = 1; // normal
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 2f;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMapClickListener onMapClickListener;
    private OnMapLongClickListener onMapLongClickListener;
    /** The fragment's view, used for its size when fitting bounds. */
    View view;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "m" + nextMarkerId++, options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
        shownInfoWindow = null;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            cameraTarget = update.bounds.getCenter();
            if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
                cameraZoom = fitZoom(update.bounds, view.getWidth() - 2 * update.padding,
                        view.getHeight() - 2 * update.padding);
            }
        }
        if (update.target != null) {
            cameraTarget = update.target;
        }
        if (update.zoom != null) {
            cameraZoom = update.zoom;
        }
    }

    /** Moves at once (there is nothing to animate), then tells the callback it finished. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    // ---- state and gestures for tests

    /** The markers now on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getCameraZoom() {
        return cameraZoom;
    }

    public Marker getShownInfoWindow() {
        return shownInfoWindow;
    }

    /** A tap on a marker: with no marker click listener the map shows its info window and centres on it. */
    public void performMarkerClick(Marker marker) {
        marker.showInfoWindow();
        cameraTarget = marker.getPosition();
    }

    /** A tap on the info window of a marker. */
    public void performInfoWindowClick(Marker marker) {
        if (onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /** A tap on the map away from any marker: it also closes the open info window. */
    public void performMapClick(LatLng latLng) {
        shownInfoWindow = null;
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(latLng);
        }
    }

    public void performMapLongClick(LatLng latLng) {
        if (onMapLongClickListener != null) {
            onMapLongClickListener.onMapLongClick(latLng);
        }
    }

    // ---- used by Marker

    public void removeMarker(Marker marker) {
        markers.remove(marker);
        if (shownInfoWindow == marker) {
            shownInfoWindow = null;
        }
    }

    public void showInfoWindow(Marker marker) {
        if (markers.contains(marker)) {
            shownInfoWindow = marker;
        }
    }

    /** Largest zoom (Web Mercator, 256 px tiles) at which the bounds fit in width x height pixels. */
    private static float fitZoom(LatLngBounds bounds, int width, int height) {
        double lngSpan = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
        double latSpan = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
        double zoomX = Math.log(Math.max(width, 1) / 256.0 / lngSpan) / Math.log(2);
        double zoomY = Math.log(Math.max(height, 1) / 256.0 / latSpan) / Math.log(2);
        return (float) Math.max(0, Math.min(21, Math.min(zoomX, zoomY)));
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 * Math.log((1 + sin) / (1 - sin));
    }
}
