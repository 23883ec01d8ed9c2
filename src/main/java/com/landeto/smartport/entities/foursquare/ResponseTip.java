/*
 * Middle layer of the tips response that maps the "tips" key to one Tip holding the list.
 */
package com.landeto.smartport.entities.foursquare;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ResponseTip {

    private Tip tips;

    public Tip getTips() {
        return tips;
    }

    public void setTips(Tip tips) {
        this.tips = tips;
    }
}
