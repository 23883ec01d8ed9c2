/*
 * Keyed POIDetail entries, with a helper that flattens them into a list.
 */
package com.landeto.smartport.entities.pois;

import java.util.ArrayList;
import java.util.Map;

public class POIResult {
    Map<String, POIDetail> pois;

    public Map<String, POIDetail> getPois() {
        return pois;
    }

    public void setPois(Map<String, POIDetail> pois) {
        this.pois = pois;
    }

    /**
     * Copies only the values and drops the keys, in the map's iteration order; pois must be
     * non-null.
     */
    public ArrayList toArray(){
        ArrayList hola = new ArrayList();
        hola.addAll(pois.values());
        return hola;
    }
}
