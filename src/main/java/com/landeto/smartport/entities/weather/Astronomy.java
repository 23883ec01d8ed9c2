package com.landeto.smartport.entities.weather;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Sun times of one forecast day, as sent ("07:12 AM").
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Astronomy {

    private String sunrise;

    private String sunset;

    public String getSunrise() {
        return sunrise;
    }

    public String getSunset() {
        return sunset;
    }
}
