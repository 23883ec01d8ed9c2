package com.landeto.smartport.entities.foursquare;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Top-level envelope of the explore reply; only "response" is read.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class ResponseNR {

    private ResponseNRBody response;

    public ResponseNRBody getResponse() {
        return response;
    }
}
