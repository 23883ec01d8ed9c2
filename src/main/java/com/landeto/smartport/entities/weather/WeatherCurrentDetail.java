/*
 * One current-conditions entry read by Jackson, with every value kept as a String. Numbers such as
 * temperature or wind speed therefore arrive unparsed, and callers must convert them. JsonProperty
 * annotations bridge JSON keys spelled differently from the fields, such as temp_C or
 * windspeedKmph. Fields without one, like pressure and weatherCode, bind by their own name.
 */
package com.landeto.smartport.entities.weather;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class WeatherCurrentDetail {

    /**
     * The _C and _F readings are separate JSON keys stored side by side; neither is computed from
     * the other.
     */
    @JsonProperty("temp_C")
    private String tempC;

    private String pressure;

    @JsonProperty("temp_F")
    private String tempF;

    private String weatherCode;

    @JsonProperty("winddir16Point")
    private String windDir16Point;

    @JsonProperty("windspeedMiles")
    private String windSpeedMiles;

    /**
     * Binds windspeedKmph to windSpeedKm; the Java name and JSON key differ, so changing the
     * annotation string breaks the binding.
     */
    @JsonProperty("windspeedKmph")
    private String windSpeedKm;

    public String getTempC() {
        return tempC;
    }

    public void setTempC(String tempC) {
        this.tempC = tempC;
    }

    public String getPressure() {
        return pressure;
    }

    public void setPressure(String pressure) {
        this.pressure = pressure;
    }

    public String getTempF() {
        return tempF;
    }

    public void setTempF(String tempF) {
        this.tempF = tempF;
    }

    public String getWeatherCode() {
        return weatherCode;
    }

    public void setWeatherCode(String weatherCode) {
        this.weatherCode = weatherCode;
    }

    public String getWindDir16Point() {
        return windDir16Point;
    }

    public void setWindDir16Point(String windDir16Point) {
        this.windDir16Point = windDir16Point;
    }

    public String getWindSpeedMiles() {
        return windSpeedMiles;
    }

    public void setWindSpeedMiles(String windSpeedMiles) {
        this.windSpeedMiles = windSpeedMiles;
    }

    public String getWindSpeedKm() {
        return windSpeedKm;
    }

    public void setWindSpeedKm(String windSpeedKm) {
        this.windSpeedKm = windSpeedKm;
    }
}
