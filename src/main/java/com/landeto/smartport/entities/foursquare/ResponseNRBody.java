package com.landeto.smartport.entities.foursquare;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The "response" object of the explore reply.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class ResponseNRBody {

    private List<Group> groups;

    public List<Group> getGroups() {
        return groups;
    }
}
