package com.landeto.smartport.entities.foursquare;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Status of a reply. The numeric code is kept as text, e.g. "200".
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Meta {

    private String code;

    public String getCode() {
        return code;
    }
}
