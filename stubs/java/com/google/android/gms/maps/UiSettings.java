// Stand-in for com.google.android.gms.maps.UiSettings (play-services-maps); not the real library.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
