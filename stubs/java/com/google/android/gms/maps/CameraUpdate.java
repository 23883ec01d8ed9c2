// Stand-in for com.google.android.gms.maps.CameraUpdate (play-services-maps); not the real library.
// A camera move; the stand-in map does not keep a camera, so it carries nothing.
package com.google.android.gms.maps;

public final class CameraUpdate {

    CameraUpdate() {
    }
}
