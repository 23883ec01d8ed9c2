// Stand-in for com.google.android.gms.maps.model.Marker (play-services-maps); not the real library.
// A marker added to a stand-in GoogleMap: it keeps its options and can remove itself from that map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap map;
    private final String id;
    private final LatLng position;
    private final String title;
    private final BitmapDescriptor icon;

    /** Made by GoogleMap.addMarker. */
    public Marker(GoogleMap map, String id, MarkerOptions options) {
        this.map = map;
        this.id = id;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.icon = options.getIcon();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    /** The icon given in the options, null for the default marker. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void remove() {
        map.removeMarker(this);
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
