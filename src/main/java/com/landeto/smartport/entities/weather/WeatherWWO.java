/*
 * One timed weather entry that Jackson fills from JSON with swell, temperature, wind, humidity and
 * pressure values; EntryItemWeather wraps it as a list row. Field types are mixed: temperatures
 * and weather code bind to ints, swell period to a nullable Double, and the rest stay Strings.
 * Several JsonProperty names differ in case from the fields, for example WindGustMiles with a
 * capital W, and those keys must match exactly as written. The only logic is getHourFormatted,
 * which turns the time field into a short label.
 */
package com.landeto.smartport.entities.weather;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class WeatherWWO {

    public String swellDir;

    public String swellDir16Point;

    @JsonProperty("swellHeight_m")
    public String swellHeightM;

    @JsonProperty("swellHeight_ft")
    public String swellHeightFt;

    /**
     * As a Double rather than a double, it stays null when the key is missing or null.
     */
    @JsonProperty("swellPeriod_secs")
    public Double swellPeriod;

    /**
     * Primitive ints: a missing key leaves 0, and a value that is not a number makes
     * deserialization fail.
     */
    public int tempC;

    public int tempF;

    public int weatherCode;

    @JsonProperty("winddir16Point")
    public String windDir16Point;

    @JsonProperty("winddirDegree")
    public String winDirDegree;

    @JsonProperty("WindGustMiles")
    public String windGustMiles;

    @JsonProperty("WindGustKmph")
    public String windGustKm;

    @JsonProperty("windspeedKmph")
    public String windSpeedKm;

    @JsonProperty("windspeedMiles")
    public String windSpeedMiles;

    public String humidity;

    public String pressure;

    /**
     * getHourFormatted recognises only the eight strings "0", "300", "600" and so on up to "2100",
     * in steps of 300.
     */
    public String time;


    public String getSwellDir() {
        return swellDir;
    }

    public void setSwellDir(String swellDir) {
        this.swellDir = swellDir;
    }

    public String getSwellDir16Point() {
        return swellDir16Point;
    }

    public void setSwellDir16Point(String swellDir16Point) {
        this.swellDir16Point = swellDir16Point;
    }

    public String getSwellHeightFt() {
        return swellHeightFt;
    }

    public void setSwellHeightFt(String swellHeightFt) {
        this.swellHeightFt = swellHeightFt;
    }

    public String getSwellHeightM() {
        return swellHeightM;
    }

    public void setSwellHeightM(String swellHeightM) {
        this.swellHeightM = swellHeightM;
    }

    public Double getSwellPeriod() {
        return swellPeriod;
    }

    public void setSwellPeriod(Double swellPeriod) {
        this.swellPeriod = swellPeriod;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public String getPressure() {
        return pressure;
    }

    public void setPressure(String pressure) {
        this.pressure = pressure;
    }

    public int getTempC() {
        return tempC;
    }

    public void setTempC(int tempC) {
        this.tempC = tempC;
    }

    public int getTempF() {
        return tempF;
    }

    public void setTempF(int tempF) {
        this.tempF = tempF;
    }

    public int getWeatherCode() {
        return weatherCode;
    }

    public void setWeatherCode(int weatherCode) {
        this.weatherCode = weatherCode;
    }

    public String getWindDir16Point() {
        return windDir16Point;
    }

    public void setWindDir16Point(String windDir16Point) {
        this.windDir16Point = windDir16Point;
    }

    public String getWinDirDegree() {
        return winDirDegree;
    }

    public void setWinDirDegree(String winDirDegree) {
        this.winDirDegree = winDirDegree;
    }

    public String getWindGustKm() {
        return windGustKm;
    }

    public void setWindGustKm(String windGustKm) {
        this.windGustKm = windGustKm;
    }

    public String getWindGustMiles() {
        return windGustMiles;
    }

    public void setWindGustMiles(String windGustMiles) {
        this.windGustMiles = windGustMiles;
    }

    public String getWindSpeedKm() {
        return windSpeedKm;
    }

    public void setWindSpeedKm(String windSpeedKm) {
        this.windSpeedKm = windSpeedKm;
    }

    public String getWindSpeedMiles() {
        return windSpeedMiles;
    }

    public void setWindSpeedMiles(String windSpeedMiles) {
        this.windSpeedMiles = windSpeedMiles;
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Compares time against a chain of exact string matches: "900" gives "09h" and "1500" gives
     * "15h", while any other value, such as "0900" or "1000", gives an empty string. time must be
     * non-null, since equals is called on it.
     */
    public String getHourFormatted() {
        String formattedHour;

        formattedHour = time.equals("0")    ? "00h" :
                        time.equals("300")  ? "03h" :
                        time.equals("600")  ? "06h" :
                        time.equals("900")  ? "09h" :
                        time.equals("1200") ? "12h" :
                        time.equals("1500") ? "15h" :
                        time.equals("1800") ? "18h" :
                        time.equals("2100") ? "21h" : "";

        return formattedHour;
    }
}
