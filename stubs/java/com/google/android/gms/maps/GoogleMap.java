// Stand-in for com.google.android.gms.maps.GoogleMap (play-services-maps); not the real library.
// Draws nothing: it keeps the markers, the map type and the listeners (camera moves are taken
// and dropped), and lets a test play the user's gestures (performMapClick, performInfoWindowClick...).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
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
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMapClickListener onMapClickListener;
    private OnMapLongClickListener onMapLongClickListener;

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
    }

    /** There is nothing to animate: tells the callback it finished. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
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

    public Marker getShownInfoWindow() {
        return shownInfoWindow;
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
}
