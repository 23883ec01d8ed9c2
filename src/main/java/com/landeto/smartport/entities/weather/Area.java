package com.landeto.smartport.entities.weather;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One entry of "nearest_area". Nothing reads its fields, so the whole object is skipped.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Area {
}
