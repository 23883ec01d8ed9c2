/*
 * Outer Jackson envelope that maps the top-level "data" object of a current-weather response to a
 * WeatherCurrentResponse.
 */
package com.landeto.smartport.entities.weather;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

// WeatherCurrentResponse wrapper class

@JsonIgnoreProperties(ignoreUnknown=true)
public class WeatherCurrentData {

    private WeatherCurrentResponse data;


    public WeatherCurrentResponse getData() {
        return data;
    }

    public void setData(WeatherCurrentResponse data) {
        this.data = data;
    }
}
