package com.landeto.smartport.entities.pois;

import java.io.Serializable;

/**
 * Name of a point of interest ("name": {"name": "..."}).
 */
public class NamePoi implements Serializable {
    String name;

    public String getName() {
        return name;
    }
}
