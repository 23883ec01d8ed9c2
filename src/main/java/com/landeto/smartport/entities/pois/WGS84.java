package com.landeto.smartport.entities.pois;

import java.io.Serializable;

/**
 * Coordinates in degrees. Gson reads a JSON number into these String fields as its text.
 */
public class WGS84 implements Serializable {
    String latitude;
    String longitude;

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
