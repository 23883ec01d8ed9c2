// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (play-services-maps); not the real library.
// Only remembers which drawable resource the marker icon comes from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
