/*
 * Contract for weather list rows that are either sections or WeatherWWO entries.
 */
package com.landeto.smartport.entities.weather;

public interface ItemWeather {
    boolean isSection();
    WeatherWWO getItemWeatherWWO();
}
