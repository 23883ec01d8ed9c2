package com.landeto.smartport.entities.Port;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One page of zones plus paging data; unknown JSON properties are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaginationZoneResponse {
    private ArrayList<Zone> zones;
    private Paginator paginator;

    public ArrayList<Zone> getZones() {
        return zones;
    }

    public Paginator getPaginator() {
        return paginator;
    }
}
