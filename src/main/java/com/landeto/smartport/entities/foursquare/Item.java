/*
 * Jackson-bound holder that wraps one PortProximityResource under the JSON key "venue", skipping
 * any unknown keys in that object.
 */
package com.landeto.smartport.entities.foursquare;

import com.landeto.smartport.entities.Port.PortProximityResource;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class Item {

    private PortProximityResource venue;

    public PortProximityResource getVenue() {
        return venue;
    }

    public void setVenue(PortProximityResource venue) {
        this.venue = venue;
    }
}
