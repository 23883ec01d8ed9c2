/*
 * Jackson binds the home service body into four lists, with promoted_ports and nearest_ports
 * renamed by annotation and all other keys ignored. A key missing from the reply leaves its list
 * null, so callers must check before iterating.
 */
package com.landeto.smartport.entities.Port;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Body of the home service: promoted and nearest ports, zones and categories.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HomeResponse {
    @JsonProperty("promoted_ports")
    private ArrayList<Port> promotedPorts;
    @JsonProperty("nearest_ports")
    private ArrayList<Port> nearestPorts;
    private ArrayList<Zone> zones;
    private ArrayList<Category> categories;

    public ArrayList<Port> getPromotedPorts() {
        return promotedPorts;
    }

    public ArrayList<Port> getNearestPorts() {
        return nearestPorts;
    }

    public ArrayList<Zone> getZones() {
        return zones;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }
}
