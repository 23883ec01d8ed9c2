package com.landeto.smartport.entities.weather;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

// Weather wrapper class

@JsonIgnoreProperties(ignoreUnknown=true)
public class WeatherData {

    private Weather data;

    public Weather getData() {
        return data;
    }
}
