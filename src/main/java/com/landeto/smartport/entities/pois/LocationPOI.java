/*
 * Serializable wrapper that holds a POI location as a single WGS84 value.
 */
package com.landeto.smartport.entities.pois;

import java.io.Serializable;

public class LocationPOI implements Serializable{
    WGS84 wgs84;

    public WGS84 getWgs84() {
        return wgs84;
    }

    public void setWgs84(WGS84 wgs84) {
        this.wgs84 = wgs84;
    }
}
