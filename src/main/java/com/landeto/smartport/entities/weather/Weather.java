package com.landeto.smartport.entities.weather;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The "data" object of a forecast reply. weather stays null when the reply has no "weather" key.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Weather {

    private List<WeatherDetail> weather;

    public List<WeatherDetail> getWeather() {
        return weather;
    }
}
