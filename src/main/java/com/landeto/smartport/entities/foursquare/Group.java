package com.landeto.smartport.entities.foursquare;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One group of an explore reply; its items each wrap a venue.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Group {

    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }
}
