/*
 * Section row of a weather list that carries a WeatherDetail instead of a WeatherWWO.
 */
package com.landeto.smartport.entities.weather;

public class SectionItemWeather implements ItemWeather {

    private final WeatherDetail weatherDetail;

    public SectionItemWeather(WeatherDetail weatherDetail) {
        this.weatherDetail = weatherDetail;

    }

    public WeatherDetail getWeatherDetail() {
        return weatherDetail;
    }

    @Override
    public boolean isSection() {
        return true;
    }

    /**
     * Always null, so callers must check isSection before reading a WeatherWWO from a row.
     */
    @Override
    public WeatherWWO getItemWeatherWWO() { return null; }
}
