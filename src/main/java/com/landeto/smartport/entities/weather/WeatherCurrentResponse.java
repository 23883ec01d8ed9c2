/*
 * Body of a current-weather response: Jackson maps the "current_condition" array to
 * WeatherCurrentDetail objects and "nearest_area" to Area objects, ignoring unknown keys.
 */
package com.landeto.smartport.entities.weather;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class WeatherCurrentResponse{

    /**
     * A list because the JSON supplies an array; the getter hands back this same list object, so
     * callers share it.
     */
    @JsonProperty("current_condition")
    private List<WeatherCurrentDetail> currentCondition;

    @JsonProperty("nearest_area")
    private List<Area> nearestArea;

    public List<WeatherCurrentDetail> getCurrentCondition() {
        return currentCondition;
    }

    public void setCurrentCondition(List<WeatherCurrentDetail> currentCondition) {
        this.currentCondition = currentCondition;
    }

    public List<Area> getNearestArea() {
        return nearestArea;
    }

    public void setNearestArea(List<Area> nearestArea) {
        this.nearestArea = nearestArea;
    }
}
