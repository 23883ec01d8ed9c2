package com.landeto.smartport.entities.weather;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

// Weather wrapper class

@JsonIgnoreProperties(ignoreUnknown=true)
public class WeatherData {

    private Weather data;

    public Weather getData() {
        return data;
    }

    /** What the reply holds, e.g. "3 forecast days" (shown by the raw marine screen's toast). */
    @Override
    public String toString() {
        return (data == null || data.getWeather() == null ? 0 : data.getWeather().size()) + " forecast days";
    }
}
