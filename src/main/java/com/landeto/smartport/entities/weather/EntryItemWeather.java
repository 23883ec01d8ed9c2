/*
 * List row of the ItemWeather kind that carries one WeatherWWO and always reports itself as a
 * non-section entry.
 */
package com.landeto.smartport.entities.weather;

public class EntryItemWeather implements ItemWeather {
    public final WeatherWWO weatherWWO;

    public EntryItemWeather(WeatherWWO weatherWWO) {
        this.weatherWWO = weatherWWO;
    }

    @Override
    public boolean isSection() {
        return false;
    }

    @Override
    public WeatherWWO getItemWeatherWWO() { return weatherWWO; }
}
