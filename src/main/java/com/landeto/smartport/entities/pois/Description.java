package com.landeto.smartport.entities.pois;

import java.io.Serializable;

/**
 * Description of a point of interest ("description": {"desc": "..."}).
 */
public class Description implements Serializable {
    String desc;

    public String getDesc() {
        return desc;
    }
}
