package com.landeto.smartport.entities.weather;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One forecast day: its date ("yyyy-MM-dd"), sun times and the forecast slots ("hourly").
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class WeatherDetail {

    @JsonProperty
    private String date;

    private List<Astronomy> astronomy;

    @JsonProperty("hourly")
    private List<WeatherWWO> detailWeather;

    public List<Astronomy> getAstronomy() {
        return astronomy;
    }

    public List<WeatherWWO> getDetailWeather() {
        return detailWeather;
    }

    /**
     * Weekday name of the date in the default locale, e.g. "Monday"; the raw date if it does not
     * parse.
     */
    public String getDay() {
        return format("EEEE");
    }

    /**
     * The date as "dd/MM", e.g. "01/03"; the raw date if it does not parse.
     */
    public String getDateFormatted() {
        return format("dd/MM");
    }

    private String format(String pattern) {
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(d);
        } catch (ParseException e) {
            return date;
        }
    }
}
