package com.landeto.smartport.entities.foursquare;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Author of a tip. photo only carries prefix and suffix.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class TipUser {

    private String firstName;

    private String lastName;

    private DetailPhoto photo;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public DetailPhoto getPhoto() {
        return photo;
    }
}
