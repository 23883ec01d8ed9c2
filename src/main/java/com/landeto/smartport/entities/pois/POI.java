/*
 * Holds POIDetail entries keyed by string in a package-private map.
 */
package com.landeto.smartport.entities.pois;

import java.util.Map;

public class POI {

    Map<String,POIDetail> result;

}
