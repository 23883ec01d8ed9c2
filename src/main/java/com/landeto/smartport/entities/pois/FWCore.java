/*
 * Serializable node of a POI record that groups a category string with its LocationPOI, NamePoi
 * and Description parts. Java serialization writes the non-null referenced objects too, so each of
 * those types must be serializable for an instance to be written.
 */
package com.landeto.smartport.entities.pois;

import java.io.Serializable;

public class FWCore implements Serializable{
    String category;
    LocationPOI location;
    NamePoi name;
    Description description;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public LocationPOI getLocation() {
        return location;
    }

    public void setLocation(LocationPOI location) {
        this.location = location;
    }

    public NamePoi getName() {
        return name;
    }

    public void setName(NamePoi name) {
        this.name = name;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }
}
